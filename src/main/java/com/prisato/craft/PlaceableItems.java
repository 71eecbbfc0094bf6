/*
 * Sorts items by their runtime class, with no shared state: one check finds block items whose
 * block is a crop or stem block, and the other accepts block items and the listed entity-placing
 * item types, with air rejected first.
 */
package com.prisato.craft;

import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;

/** Whether an item belongs in the world rather than a hand. */
public final class PlaceableItems {

    /**
     * The private constructor stops instances, so both checks are only called statically.
     */
    private PlaceableItems() {
    }

    /**
     * A non-block item fails the first test, so the block is only read from block items.
     */
    public static boolean isSeed(Item item) {
        return item instanceof BlockItem bi
                && (bi.getBlock() instanceof CropBlock || bi.getBlock() instanceof StemBlock);
    }

    /** Items that are put into the world as a block or an entity. */
    public static boolean isPlaceable(Item item) {
        // Air is rejected before any type test, whatever its item class.
        if (item == Items.AIR) return false;
        // Every item that isSeed accepts is a block item, so it passes here too.
        return item instanceof BlockItem
                || item instanceof BoatItem
                || item instanceof MinecartItem
                || item instanceof HangingEntityItem
                || item instanceof ArmorStandItem
                || item instanceof EndCrystalItem
                || item instanceof SpawnEggItem;
    }
}
