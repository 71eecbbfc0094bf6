// Stand-in for NeoForge's InvWrapper (host not available here): a vanilla container seen as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    @Override public int getSlots() { return inv.getContainerSize(); }
    @Override public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }
    @Override public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }
    /**
     * This is always true here, while NeoForge's InvWrapper asks the container's canPlaceItem, so
     * a slot that refuses an item still accepts it through this stub.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    @Override public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
        inv.setChanged();
    }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack here = inv.getItem(slot);
        if (!here.isEmpty() && !ItemStack.isSameItemSameComponents(here, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - here.getCount();
        if (room <= 0) return stack;
        int n = Math.min(room, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, here.isEmpty() ? stack.copyWithCount(n) : here.copyWithCount(here.getCount() + n));
            inv.setChanged();
        }
        return stack.copyWithCount(stack.getCount() - n);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (amount <= 0 || here.isEmpty()) return ItemStack.EMPTY;
        int n = Math.min(Math.min(amount, here.getCount()), here.getMaxStackSize());
        if (simulate) return here.copyWithCount(n);
        ItemStack out = inv.removeItem(slot, n);
        inv.setChanged();
        return out;
    }
}
