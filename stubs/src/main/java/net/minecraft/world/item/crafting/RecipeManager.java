// Stand-in for Minecraft's RecipeManager (host not available here): the recipes of data/*/recipe/*.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StandInJson;
import net.minecraft.world.item.ItemStack;

/**
 * Reads recipe JSON from the classpath once, on first use, in path order, and keeps only shaped,
 * shapeless, smelting and stonecutting recipes.
 */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byName;

    private synchronized Map<ResourceLocation, RecipeHolder<?>> recipes() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            List<StandInJson.Resource> files = StandInJson.find("data", "[a-z0-9_.-]+/recipe/.+\\.json");
            files.sort(Comparator.comparing(StandInJson.Resource::path));
            for (StandInJson.Resource r : files) {
                int slash = r.path().indexOf('/');
                String path = r.path().substring(slash + "/recipe/".length(), r.path().length() - ".json".length());
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(r.path().substring(0, slash), path);
                Recipe<?> recipe = read(r.json().getAsJsonObject());
                if (recipe != null) byName.put(id, new RecipeHolder<>(id, recipe));
            }
        }
        return byName;
    }

    private static Recipe<?> read(JsonObject json) {
        String type = json.get("type").getAsString().replace("minecraft:", "");
        ItemStack result = result(json.get("result"));
        return switch (type) {
            case "crafting_shaped" -> {
                JsonArray pattern = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int h = pattern.size(), w = pattern.get(0).getAsString().length();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(w * h, Ingredient.EMPTY);
                for (int y = 0; y < h; y++) {
                    String row = pattern.get(y).getAsString();
                    for (int x = 0; x < row.length(); x++) {
                        // A pattern character that is absent from the key, not just a space,
                        // leaves the cell empty here; the game rejects such a recipe.
                        JsonElement k = key.get(String.valueOf(row.charAt(x)));
                        if (k != null) ingredients.set(y * w + x, Ingredient.fromJson(k));
                    }
                }
                yield new ShapedRecipe(w, h, ingredients, result);
            }
            case "crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (JsonElement o : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(o));
                yield new ShapelessRecipe(result, ingredients);
            }
            case "smelting" -> new SmeltingRecipe(Ingredient.fromJson(json.get("ingredient")), result,
                    json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
            case "stonecutting" -> new StonecutterRecipe(Ingredient.fromJson(json.get("ingredient")), result);
            // Other types, such as blasting or smithing, are dropped without error, while the game
            // loads them.
            default -> null;
        };
    }

    private static ItemStack result(JsonElement json) {
        if (!(json instanceof JsonObject m)) return ItemStack.EMPTY;
        int count = m.has("count") ? m.get("count").getAsInt() : 1;
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(m.get("id").getAsString())), count);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(recipes().get(id)); }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : recipes().values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }
}
