// Stand-in for Minecraft's Ingredient (host not available here): the items one recipe slot accepts, listed or by item tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());
    private final List<Item> items;
    private final List<TagKey<Item>> tags;
    private ItemStack[] resolved;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    /** Reads a recipe file's ingredient: {"item": id}, {"tag": id}, or a list of those. */
    public static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonElement o : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            JsonObject m = o.getAsJsonObject();
            if (m.has("tag")) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(m.get("tag").getAsString())));
            else items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(m.get("item").getAsString())));
        }
        return new Ingredient(items, tags);
    }

    public ItemStack[] getItems() {
        if (resolved == null) {
            List<ItemStack> out = new ArrayList<>();
            for (Item i : items) out.add(new ItemStack(i));
            for (TagKey<Item> t : tags)
                for (ResourceLocation id : TagLoader.ids(t))
                    if (BuiltInRegistries.ITEM.containsKey(id)) out.add(new ItemStack(BuiltInRegistries.ITEM.get(id)));
            out.removeIf(ItemStack::isEmpty);
            resolved = out.toArray(new ItemStack[0]);
        }
        return resolved;
    }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack s : getItems()) if (s.is(stack.getItem())) return true;
        return stack.isEmpty() && isEmpty();
    }

    public boolean isEmpty() { return items.isEmpty() && tags.isEmpty(); }
}
