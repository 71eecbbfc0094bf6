package com.prisato.craft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Helpers for single crafting recipes.
 */
public final class CraftingHelper {

    private CraftingHelper() {
    }

    /** Skips special recipes and ones without ingredients or result. */
    public static boolean isCraftable(RecipeHolder<CraftingRecipe> holder, RegistryAccess access) {
        CraftingRecipe recipe = holder.value();
        if (recipe.isSpecial() || recipe.getIngredients().isEmpty()) return false;
        ItemStack result = recipe.getResultItem(access);
        return !result.isEmpty();
    }

    /**
     * The items consumed when crafting this once, or {@code null} when some
     * slot has no option left in stock.
     */
    public static Map<Item, Integer> plan(CraftingRecipe recipe, Function<Item, Integer> available) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        Map<Item, Integer> used = new LinkedHashMap<>();
        Map<Item, Integer> left = new HashMap<>();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) continue;
            // Each slot takes the option with the most left.
            Item best = null;
            int bestLeft = 0;
            for (ItemStack option : ingredient.getItems()) {
                Item item = option.getItem();
                int remaining = left.computeIfAbsent(item, available);
                if (remaining > bestLeft) {
                    best = item;
                    bestLeft = remaining;
                }
            }
            if (best == null) return null;
            left.put(best, bestLeft - 1);
            used.merge(best, 1, Integer::sum);
        }
        return used;
    }

    /** Counts each ingredient as its first option. */
    public static Map<Item, Integer> display(CraftingRecipe recipe) {
        Map<Item, Integer> shown = new LinkedHashMap<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            ItemStack[] options = ingredient.getItems();
            if (ingredient.isEmpty() || options.length == 0) continue;
            shown.merge(options[0].getItem(), 1, Integer::sum);
        }
        return shown;
    }
}
