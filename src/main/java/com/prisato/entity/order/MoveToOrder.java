package com.prisato.entity.order;

import com.prisato.Config;
import com.prisato.entity.WorkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks a worker to a position. Long trips are split into legs, and when walking fails
 * the trip is handed to an assisted mover if the config allows it.
 */
public class MoveToOrder implements WorkerOrder {
    private static final int MAX_TICKS = 20 * 600;
    // Trips longer than this are walked as intermediate legs along the bearing to the target.
    private static final double LONG_TRIP = 90.0;
    private static final double[] LEG_LENGTHS = {32.0, 20.0, 10.0};
    private static final double[] LEG_ANGLES_DEG = {0.0, 30.0, -30.0, 60.0, -60.0};
    private static final int MAX_RETRIES = 4;
    /** Refused path starts before switching to assisted movement. */
    private static final int MAX_START_FAILURES = 8;
    /** How many times the assisted mover may hand the trip back to plain walking. */
    private static final int MAX_HAND_BACKS = 3;

    private final Vec3 target;
    private final double arriveRadius;
    private Vec3 legGoal;
    private int ticks;
    private int retries;
    private boolean pendingRestart;
    private int startFailures;
    private int stuckChecks;
    private double bestDist = Double.MAX_VALUE;
    private boolean denied;
    private int budgetWaits;
    private AssistedMover assist;
    private boolean assisting;
    private int handBacks;
    private String failReason;

    public MoveToOrder(Vec3 target, double arriveRadius) {
        this.target = target;
        this.arriveRadius = arriveRadius;
        this.legGoal = target;
    }

    @Override
    public void start(WorkerEntity worker) {
        // If the first leg cannot be started yet, it is retried from tick.
        pendingRestart = !startLeg(worker, false);
    }

    @Override
    public Status tick(WorkerEntity worker) {
        if (++ticks > MAX_TICKS) {
            return failWith("took too long");
        }
        Vec3 pos = worker.position();
        // Arrival also requires being close to the target vertically.
        if (horizontal(pos, target) <= arriveRadius && Math.abs(pos.y - target.y) <= 1.5) {
            return Status.DONE;
        }
        // Walking has been given up on; the assisted mover drives the trip.
        if (assisting) {
            return tickAssist(worker);
        }
        if (pendingRestart) {
            if (ticks % 10 == 0 || (denied && ticks % 2 == 0)) {
                pendingRestart = !startLeg(worker, false);
                // Budget-only denials are not evidence of unreachability; only a path
                // vanilla actually refused counts here.
                if (pendingRestart && !denied && ++startFailures > MAX_START_FAILURES) {
                    return enterAssist(worker, "no path");
                }
            }
            return Status.RUNNING;
        }
        if (worker.getNavigation().isDone()) {
            if (legGoal != target && horizontal(pos, legGoal) <= 3.0) {
                pendingRestart = !startLeg(worker, false);
                return Status.RUNNING;
            }
            // Navigation stopped before reaching the target.
            return enterAssist(worker, "path ended short");
        }
        // Every second, check progress towards the leg goal; three checks in a row without
        // getting closer count as stuck.
        if (ticks % 20 == 0) {
            double d = pos.distanceTo(legGoal);
            if (d > bestDist - 0.4) {
                if (++stuckChecks >= 3) {
                    return enterAssist(worker, "stuck");
                }
            } else {
                bestDist = d;
                stuckChecks = 0;
            }
        }
        return Status.RUNNING;
    }

    @Override
    public void stop(WorkerEntity worker) {
        worker.getNavigation().stop();
        if (assist != null) assist.stop(worker);
    }

    @Override
    public String failureReason() {
        return failReason;
    }

    @Override
    public String describe() {
        String base = String.format("move to %.0f, %.0f, %.0f", target.x, target.y, target.z);
        return failReason == null ? base : base + " [" + failReason + "]";
    }

    private boolean assistAllowed() {
        return Config.PATH_BREAKING.get() || Config.PATH_PLACING.get();
    }

    private Status enterAssist(WorkerEntity worker, String why) {
        // A riding worker cannot be moved there.
        if (worker.isPassenger()) return failWith("cannot get there while riding");
        if (!assistAllowed()) {
            // Assistance is disabled: retry walking a few times, then give up.
            if (++retries > MAX_RETRIES) return failWith(why);
            pendingRestart = !startLeg(worker, false);
            return Status.RUNNING;
        }
        if (assist == null) assist = new AssistedMover(target, arriveRadius);
        assisting = true;
        // Stop vanilla navigation while the assisted mover drives.
        worker.getNavigation().stop();
        return Status.RUNNING;
    }

    private Status tickAssist(WorkerEntity worker) {
        // Periodically, while the assisted mover is idle, hand the trip back to walking
        // if a path that actually reaches the target can be started.
        if (ticks % 40 == 0 && handBacks < MAX_HAND_BACKS && assist.isIdle(worker)
            && startLeg(worker, true)) {
            handBacks++;
            assisting = false;
            retries = 0;
            stuckChecks = 0;
            return Status.RUNNING;
        }
        Status status = assist.tick(worker);
        if (status == Status.FAILED) return failWith(assist.failReason());
        return status;
    }

    private Status failWith(String reason) {
        failReason = reason;
        return Status.FAILED;
    }

    private boolean startLeg(WorkerEntity worker, boolean requireReach) {
        denied = false;
        if (!PathBudget.tryTake(worker.level().getGameTime()) && ++budgetWaits <= 6) {
            // Out of path budget this tick: wait, but only a limited number of times
            // before pathing regardless of the budget.
            denied = true;
            return false;
        }
        Vec3 pos = worker.position();
        double dx = target.x - pos.x;
        double dz = target.z - pos.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);

        if (horiz <= LONG_TRIP) {
            // Close enough for a single path to the target; when requireReach is set, only
            // a path that actually reaches it is accepted.
            BlockPos t = BlockPos.containing(target);
            if (!worker.level().hasChunkAt(t)) return false;
            Path path = worker.getNavigation().createPath(t, 0);
            if (path == null || (requireReach && !path.canReach())) return false;
            if (worker.getNavigation().moveTo(path, 1.0)) {
                beginLeg(target);
                return true;
            }
            return false;
        }

        // Far away: aim a leg along the bearing, trying longer legs first and then wider
        // angles. When underground, keep the current height instead of the surface height.
        boolean buried = worker.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                worker.getBlockX(), worker.getBlockZ()) - worker.getBlockY() > 4
            && !worker.level().canSeeSky(worker.blockPosition());
        double baseAngle = Math.atan2(dz, dx);
        for (double length : LEG_LENGTHS) {
            for (double deg : LEG_ANGLES_DEG) {
                double a = baseAngle + Math.toRadians(deg);
                double wx = pos.x + Math.cos(a) * length;
                double wz = pos.z + Math.sin(a) * length;
                BlockPos col = BlockPos.containing(wx, pos.y, wz);
                if (!worker.level().hasChunkAt(col)) continue;
                int wy = buried ? worker.getBlockY()
                    : worker.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, col.getX(), col.getZ());
                if (worker.getNavigation().moveTo(wx, wy, wz, 1.0)) {
                    beginLeg(new Vec3(wx, wy, wz));
                    return true;
                }
            }
        }
        return false;
    }

    private void beginLeg(Vec3 goal) {
        legGoal = goal;
        bestDist = Double.MAX_VALUE;
        stuckChecks = 0;
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
