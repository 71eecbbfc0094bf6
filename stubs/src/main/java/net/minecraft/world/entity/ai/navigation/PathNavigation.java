// Stand-in for Minecraft's PathNavigation (host not available here): walks a straight line to the path's target cell (a route with no first step ends where the mob stands); done when there, or when no closer for two seconds.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    private static final int STUCK_TICKS = 40;
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private boolean canFloat;
    private double bestDistance;
    private int stuckTicks;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canFloat() { return canFloat; }
    public void setMaxVisitedNodesMultiplier(float multiplier) { }

    /** A path may only start while standing, swimming or riding, as in the game. */
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInWater() || mob.isInLava() || mob.isPassenger();
    }

    public Path createPath(BlockPos target, int accuracy) {
        if (target == null || !canUpdatePath()) return null;
        BlockPos from = mob.blockPosition();
        Vec3 ahead = new Vec3(target.getX() + 0.5 - mob.getX(), 0, target.getZ() + 0.5 - mob.getZ());
        BlockPos step = BlockPos.containing(mob.position().add(ahead.normalize()));
        // No first step toward the target (walled in, or a wall higher than a step): the route ends where
        // the mob stands, as the game's partial path does.
        if (ahead.lengthSqr() >= 1 && !step.equals(from) && !(free(step) && free(step.above())
                || free(step.above()) && free(step.above(2)) && free(from.above(2)))) {
            return new Path(from, false);
        }
        return new Path(target.immutable(), canStandIn(target));
    }

    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    private boolean canStandIn(BlockPos p) {
        return free(p) && free(p.above())
                && (!free(p.below()) || level.getBlockState(p).getFluidState().is(FluidTags.WATER));
    }

    private boolean free(BlockPos p) {
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        if (path == null) return false;
        speedModifier = speed;
        bestDistance = Double.MAX_VALUE;
        stuckTicks = 0;
        return true;
    }

    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    public void tick() {
        if (isDone()) return;
        Vec3 target = Vec3.atBottomCenterOf(path.getTarget());
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double dy = target.y - mob.getY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        if (horizontal < reach && Math.abs(dy) < 1.0) {
            path.advance();
            return;
        }
        double distance = horizontal + Math.abs(dy);
        if (distance < bestDistance - 0.1) {
            bestDistance = distance;
            stuckTicks = 0;
        } else if (++stuckTicks > STUCK_TICKS) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
