// Stand-in for NeoForge's IItemHandlerModifiable (host not available here): an item handler whose slots can be set outright.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
