package com.prisato.task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the logs of one tree: the logs connected to a start log (diagonals count, for acacia and
 * dark oak branches). A tree must have leaves: log sets that no natural leaves touch (buildings)
 * are not trees.
 */
public final class TreeScanner {

    /** Most logs one tree may have; a giant jungle tree stays well below. */
    private static final int MAX_LOGS = 400;
    /** How far (blocks) a log may lie sideways from the start log. */
    private static final int MAX_SPREAD = 12;
    /** How far (blocks) a log may lie above or below the start log. */
    private static final int MAX_RISE = 40;

    private TreeScanner() {}

    /** The tree's logs, or an empty set when {@code start} is no log or no natural leaves touch it. */
    public static Set<BlockPos> find(Level level, BlockPos start) {
        if (!level.hasChunkAt(start) || !level.getBlockState(start).is(BlockTags.LOGS)) return Set.of();
        Set<BlockPos> logs = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        start = start.immutable();
        logs.add(start);
        queue.add(start);
        boolean leaves = false;
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            for (Direction d : Direction.values()) {
                if (!leaves && naturalLeaves(level, at.relative(d))) leaves = true;
            }
            for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos n = at.offset(dx, dy, dz);
                if (logs.size() >= MAX_LOGS || logs.contains(n)
                        || Math.abs(n.getX() - start.getX()) > MAX_SPREAD
                        || Math.abs(n.getZ() - start.getZ()) > MAX_SPREAD
                        || Math.abs(n.getY() - start.getY()) > MAX_RISE
                        || !level.hasChunkAt(n) || !level.getBlockState(n).is(BlockTags.LOGS)) continue;
                logs.add(n);
                queue.add(n);
            }
        }
        return leaves ? logs : Set.of();
    }

    /** Leaves that grew there (placed leaves are persistent). */
    private static boolean naturalLeaves(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) return false;
        BlockState s = level.getBlockState(pos);
        return s.is(BlockTags.LEAVES)
                && !(s.hasProperty(LeavesBlock.PERSISTENT) && s.getValue(LeavesBlock.PERSISTENT));
    }
}
