// Stand-in for Minecraft's RecipeInput (host not available here): what a recipe is matched against (no matching is done here).
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
