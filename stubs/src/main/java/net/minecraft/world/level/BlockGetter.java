// Stand-in for Minecraft's BlockGetter (host not available here): block reads, and the voxel ray walk behind clip.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Casts a ray cell by cell for clip and treats each stopping cell as a full cube, where the game
 * tests the block's shape.
 */
public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    /** Walks the cells along the ray (Amanatides-Woo) and stops at the first cell the context stops in. */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ddx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx);
        double ddy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy);
        double ddz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.x : a.x - x) * ddx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.y : a.y - y) * ddy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.z : a.z - z) * ddz;
        Direction main = nearest(dx, dy, dz);
        Direction face = null;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            if (ctx.stops(this, pos, getBlockState(pos))) {
                Vec3 hit = new Vec3(a.x + dx * t, a.y + dy * t, a.z + dz * t);
                return new BlockHitResult(hit, face == null ? main.getOpposite() : face, pos, face == null);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; tx += ddx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; ty += ddy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; tz += ddz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        // The miss face here points along the ray; the game takes it from the reversed ray, so the
        // two are opposite.
        return BlockHitResult.miss(b, main, BlockPos.containing(b));
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return dy >= 0 ? Direction.UP : Direction.DOWN;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
