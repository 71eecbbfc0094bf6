/*
 * Picks one standing spot per worker around a clicked block. spots lists every column offset in a
 * 9 by 9 square, orders them by squared distance and then by angle, and asks candidate for a
 * usable cell in each column until it has enough. Spots are returned in that near-to-far order,
 * and any shortfall is filled with the click itself, so the list always holds count entries.
 */
package com.prisato.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Where a group order sends each worker. Candidate cells are scanned in order of squared distance to
 *  the click, then angle. Vertically, +1 is tried before -1, and so on outward. */
public final class Formation {
    /**
     * Vertical steps tried in each column: the click's height first, then one above, one below, up
     * to three either way.
     */
    private static final int[] DY = {0, 1, -1, 2, -2, 3, -3};
    /**
     * Offsets run from -4 to 4 on both axes, 81 columns, so the scanned area is a square whose
     * corners reach a squared distance of 32.
     */
    private static final int MAX_RING = 4;

    private Formation() {
    }

    public static List<Vec3> spots(ServerLevel level, BlockPos click, int count) {
        List<Vec3> out = new ArrayList<>();
        Set<BlockPos> taken = new HashSet<>();
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -MAX_RING; dx <= MAX_RING; dx++) {
            for (int dz = -MAX_RING; dz <= MAX_RING; dz++) {
                offsets.add(new int[]{dx, dz});
            }
        }
        offsets.sort((a, b) -> {
            int ringA = a[0] * a[0] + a[1] * a[1];
            int ringB = b[0] * b[0] + b[1] * b[1];
            if (ringA != ringB) {
                return Integer.compare(ringA, ringB);
            }
            // For equal rings atan2 breaks the tie; at ring 1 the order is (0,-1), (1,0), (0,1),
            // (-1,0).
            return Double.compare(Math.atan2(a[1], a[0]), Math.atan2(b[1], b[0]));
        });
        for (int[] s : offsets) {
            if (out.size() >= count) {
                break;
            }
            BlockPos cell = candidate(level, click, s[0], s[1]);
            if (cell != null && taken.add(cell)) {
                out.add(Vec3.atBottomCenterOf(cell));
            }
        }
        // Workers left over once every column is tried all share the click's cell.
        while (out.size() < count) {
            out.add(Vec3.atBottomCenterOf(click));
        }
        return out;
    }

    private static BlockPos candidate(ServerLevel level, BlockPos click, int dx, int dz) {
        int x = click.getX() + dx;
        int z = click.getZ() + dz;
        // The click's own column is returned as is, without the standable check.
        if (dx == 0 && dz == 0) {
            return click;
        }
        for (int dy : DY) {
            BlockPos cell = new BlockPos(x, click.getY() + dy, z);
            if (!level.hasChunkAt(cell)) {
                continue;
            }
            if (standable(level, cell)) {
                return cell;
            }
        }
        // With no standable cell, an open cell at click height is still accepted when none of the
        // three cells beneath it is floor.
        BlockPos fall = new BlockPos(x, click.getY(), z);
        if (level.hasChunkAt(fall) && WorkerActions.passable(level, fall)) {
            if (!WorkerActions.hasFloor(level, fall.below()) && !WorkerActions.hasFloor(level, fall.below(2))
                    && !WorkerActions.hasFloor(level, fall.below(3))) {
                return fall;
            }
        }
        return null;
    }

    /**
     * Needs two open cells for a worker's height and a floor under the lower one.
     */
    private static boolean standable(ServerLevel level, BlockPos cell) {
        return WorkerActions.passable(level, cell) && WorkerActions.passable(level, cell.above())
                && WorkerActions.hasFloor(level, cell.below());
    }
}
