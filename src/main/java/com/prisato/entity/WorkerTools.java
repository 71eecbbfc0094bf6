/*
 * Supplies worker tools per tier from two lazily built five-tool kits held in static fields, so
 * every caller of a tier gets the same stack instances. best scores each kit tool against a block
 * state, hoe and sword read fixed slots, and show puts a copy into a worker's main hand rather
 * than the shared stack.
 */
package com.prisato.entity;

import com.prisato.util.ToolTier;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** Worker tool kits, shared by all workers of a tier; the best tool is picked by vanilla
 *  {@link ItemStack#getDestroySpeed} and {@code isCorrectToolForDrops}. */
public final class WorkerTools {
    private static ItemStack[] diamond;
    private static ItemStack[] netherite;

    private WorkerTools() {
    }

    /**
     * Any tier other than NETHERITE gets the diamond kit; hoe and sword rely on the slot order
     * pickaxe, axe, shovel, hoe, sword.
     */
    private static ItemStack[] kit(ToolTier tier) {
        if (tier == ToolTier.NETHERITE) {
            if (netherite == null) {
                netherite = new ItemStack[]{new ItemStack(Items.NETHERITE_PICKAXE),
                        new ItemStack(Items.NETHERITE_AXE), new ItemStack(Items.NETHERITE_SHOVEL),
                        new ItemStack(Items.NETHERITE_HOE), new ItemStack(Items.NETHERITE_SWORD)};
            }
            return netherite;
        }
        if (diamond == null) {
            diamond = new ItemStack[]{new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.DIAMOND_AXE),
                    new ItemStack(Items.DIAMOND_SHOVEL), new ItemStack(Items.DIAMOND_HOE),
                    new ItemStack(Items.DIAMOND_SWORD)};
        }
        return diamond;
    }

    public static ItemStack hoe(ToolTier t) { return kit(t)[3]; }

    public static ItemStack sword(ToolTier t) { return kit(t)[4]; }

    public static ItemStack best(BlockState state, ToolTier t) {
        ItemStack best = ItemStack.EMPTY;
        float bestScore = -1;
        for (ItemStack tool : kit(t)) {
            // The 1000 bonus lets a correct tool outrank any faster wrong one: a correct tool at
            // speed 8 scores 1008, beating a wrong one at 15.
            float score = tool.getDestroySpeed(state) + (tool.isCorrectToolForDrops(state) ? 1000f : 0f);
            // Strict greater-than keeps the earlier kit entry on a tie.
            if (score > bestScore) {
                bestScore = score;
                best = tool;
            }
        }
        return best;
    }

    /** Equips the tool only if the main hand holds a different item. */
    public static void show(WorkerEntity w, ItemStack tool) {
        // isSameItem compares item type only, so a tool of that type already in hand is left in
        // place.
        if (!ItemStack.isSameItem(w.getMainHandItem(), tool)) {
            w.setItemSlot(EquipmentSlot.MAINHAND, tool.copy());
        }
    }
}
