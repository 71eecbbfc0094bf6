// Stand-in for Minecraft's LevelReader (host not available here): read access to a level's blocks and bounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    boolean hasChunkAt(BlockPos pos);

    default boolean hasChunksAt(BlockPos from, BlockPos to) { return hasChunkAt(from) && hasChunkAt(to); }

    DimensionType dimensionType();

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
}
