// Stand-in for Minecraft's BlockEntity (host not available here): the extra data living at one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        // The state argument is dropped here, and setBlockState ignores its argument, while
        // Minecraft's BlockEntity keeps the state.
        this.worldPosition = pos.immutable();
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public void setBlockState(BlockState state) { }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    /**
     * This does nothing here, while Minecraft marks the chunk for saving and updates comparators.
     */
    public void setChanged() {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
}
