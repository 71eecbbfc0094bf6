// Stand-in for Minecraft's AbstractCookingRecipe (host not available here): a furnace-style recipe with a cooking time.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    protected final int cookingTime;

    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result, int cookingTime) {
        super(type, ingredient, result);
        this.cookingTime = cookingTime;
    }

    public int getCookingTime() { return cookingTime; }
}
