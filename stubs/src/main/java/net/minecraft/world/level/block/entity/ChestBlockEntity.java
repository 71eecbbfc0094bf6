// Stand-in for Minecraft's ChestBlockEntity (host not available here): 27 slots behind a chest, trapped chest or barrel.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        // The type is picked from the state here, while Minecraft's public constructor always uses
        // CHEST.
        super(state.is(Blocks.BARREL) ? BlockEntityType.BARREL : state.is(Blocks.TRAPPED_CHEST)
                ? BlockEntityType.TRAPPED_CHEST : BlockEntityType.CHEST, pos, state);
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int count) {
        // An out-of-range slot throws here, where Minecraft returns an empty stack.
        ItemStack s = items.get(slot).split(count);
        if (!s.isEmpty()) setChanged();
        return s;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return items.set(slot, ItemStack.EMPTY); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    @Override public void clearContent() { items.clear(); }
}
