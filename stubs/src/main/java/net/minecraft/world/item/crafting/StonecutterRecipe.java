// Stand-in for Minecraft's StonecutterRecipe (host not available here): a stonecutter cut.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class StonecutterRecipe extends SingleItemRecipe {
    public StonecutterRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.STONECUTTING, ingredient, result);
    }
}
