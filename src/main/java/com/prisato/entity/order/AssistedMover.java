/*
 * Drives a worker toward a target point one block-step at a time, digging through or building up
 * when plain walking is not enough. Each tick checks arrival and the action budget, then
 * dispatches on a mode. Planning picks a step cell and may queue blocks to break, a scaffold to
 * place, or a pillar. Breaking works through that queue, moving steers to the step cell, and
 * pillaring jumps and lays scaffold underfoot. Each finished step returns to planning, so the plan
 * is rebuilt from the worker's current cell. Recoverable trouble goes through soft, which resets
 * per-step state, sets a random cooldown and counts toward a cap; callers keep calling tick until
 * DONE or FAILED.
 */
package com.prisato.entity.order;

import com.prisato.Config;
import com.prisato.entity.WorkerActions;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.WorkerTools;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AssistedMover {

    /**
     * PLAN computes the next step; BREAK, MOVE and PILLAR carry it out and hand control back to
     * PLAN.
     */
    private enum Mode { PLAN, BREAK, MOVE, PILLAR }

    /**
     * Counts blocks broken plus scaffolds placed; tick fails once the count passes 400.
     */
    private static final int MAX_ACTIONS = 400;
    private static final int STEP_TIMEOUT = 50;
    /**
     * Cap on recoverable failures; the count is reset whenever the worker makes real progress
     * toward the target.
     */
    private static final int MAX_SOFT_FAILURES = 120;
    /**
     * Blocks whose break time exceeds this many ticks are refused rather than dug.
     */
    private static final int MAX_BREAK_TICKS = 400;
    /**
     * Horizontal neighbours in a fixed order, used by the pillar sidestep search and by stepAside
     * with a random starting offset.
     */
    private static final Direction[] SIDES =
            {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    private final Vec3 target;
    /**
     * Planning measures block deltas against this cell, while arrival is judged against the exact
     * target point.
     */
    private final BlockPos goal;
    private final double arriveRadius;
    private Mode mode = Mode.PLAN;
    /**
     * Set at the start of each planning pass and read by planDirection, planPillar and tryClear.
     */
    private boolean allowBreak;

    /**
     * Filled by tryClear in argument order and drained one cell at a time by doBreak.
     */
    private final Deque<BlockPos> toBreak = new ArrayDeque<>();
    private BlockPos placeAt;
    private BlockPos stepCell;
    private boolean pillarNext;
    private BlockPos breakPos;
    private int breakProgress;
    private int breakNeeded;
    /**
     * -1 means no crack stage has been sent for the current block yet.
     */
    private int lastCrack = -1;
    private int actions;
    private int stepTicks;
    private int softFailures;
    private int cooldown;
    /**
     * Shortest distance to the target seen so far; only improvements of more than 0.9 blocks
     * update it.
     */
    private double bestGoalDist = Double.MAX_VALUE;
    private BlockPos pillarBase;
    private boolean pillarStarted;
    private boolean jumped;
    private boolean airborne;
    private boolean placed;
    private int jumpWait;
    private int pillarFailures;
    private String failReason = "blocked";

    public AssistedMover(Vec3 target, double arriveRadius) {
        this.target = target;
        this.goal = BlockPos.containing(target);
        this.arriveRadius = arriveRadius;
    }

    public String failReason() {
        return failReason;
    }

    public boolean isIdle(WorkerEntity w) {
        return mode == Mode.PLAN && w.onGround();
    }

    /**
     * Cracks are cleared before breakPos is nulled, since clearCracks needs the position; the
     * action, soft-failure and cooldown counters are kept.
     */
    public void stop(WorkerEntity w) {
        clearCracks(w);
        toBreak.clear();
        breakPos = null;
        mode = Mode.PLAN;
        pillarStarted = false;
    }

    public WorkerOrder.Status tick(WorkerEntity w) {
        // Arrival is checked before the budget, so reaching the target still counts as success on
        // an over-budget order.
        if (arrived(w)) {
            stop(w);
            return WorkerOrder.Status.DONE;
        }
        if (actions > MAX_ACTIONS) return fail(w, "too much digging/building for one order");

        double d = w.position().distanceTo(target);
        // Example: with a best of 10.0, a distance of 9.2 changes nothing, while 9.0 becomes the
        // new best and clears the soft-failure count.
        if (d < bestGoalDist - 0.9) {
            bestGoalDist = d;
            softFailures = 0;
        }

        // A cooldown set by soft pauses every mode, but arrival is still checked above.
        if (cooldown > 0) {
            cooldown--;
            return WorkerOrder.Status.RUNNING;
        }
        return switch (mode) {
            case PLAN -> doPlan(w);
            case BREAK -> doBreak(w);
            case MOVE -> doMove(w);
            case PILLAR -> doPillar(w);
        };
    }

    private WorkerOrder.Status doPlan(WorkerEntity w) {
        // Waits until grounded or swimming so the plan starts from a stable cell.
        if (!w.onGround() && !w.isInWater()) return WorkerOrder.Status.RUNNING;
        w.getNavigation().stop();
        if (!plan(w, w.blockPosition())) return soft(w, failReason, false);
        if (!pillarNext && stepCell == null) return soft(w, "could not work out a step", false);
        if (!toBreak.isEmpty()) { mode = Mode.BREAK; return WorkerOrder.Status.RUNNING; }
        return afterBreaks(w);
    }

    /**
     * Runs once the break queue is empty. A pillar takes precedence; otherwise any planned
     * scaffold is placed before moving, so the step cell has a floor.
     */
    private WorkerOrder.Status afterBreaks(WorkerEntity w) {
        if (pillarNext) {
            pillarNext = false;
            mode = Mode.PILLAR;
            pillarStarted = false;
            return WorkerOrder.Status.RUNNING;
        }
        if (placeAt != null) {
            if (!WorkerActions.placeScaffold(w, placeAt)) return soft(w, "could not place scaffold", true);
            actions++;
            placeAt = null;
        }
        mode = Mode.MOVE;
        stepTicks = 0;
        return WorkerOrder.Status.RUNNING;
    }

    /* ---------------- planning, in priority order ---------------- */

    private boolean plan(WorkerEntity w, BlockPos p) {
        // A non-breaking pass is tried first, and a breaking pass only when config allows, so
        // digging is the last resort.
        if (planPass(w, p, false)) return true;
        return Config.PATH_BREAKING.get() && planPass(w, p, true);
    }

    private void resetPlan() {
        toBreak.clear();
        placeAt = null;
        stepCell = null;
        pillarNext = false;
    }

    /** @param breaking whether clearing needed blocks is allowed this pass */
    private boolean planPass(WorkerEntity w, BlockPos p, boolean breaking) {
        // Each pass resets the plan, but failReason keeps whichever message was set last.
        allowBreak = breaking;
        resetPlan();
        int dx = goal.getX() - p.getX();
        int dz = goal.getZ() - p.getZ();
        int dy = goal.getY() - p.getY();
        int adx = Math.abs(dx);
        int adz = Math.abs(dz);
        // At least 3; for example, an arriveRadius of 1.2 gives 3 and 4.5 gives 5.
        int reach = Math.max(3, (int) Math.ceil(arriveRadius));

        // within arrival range horizontally but high up: try building the rest
        // of the way before walking around
        if (dy > 1 && Math.max(adx, adz) <= reach) {
            if (planPillar(w, p)) return true;
            resetPlan();
        }

        // Directly above or below the goal cell: dig down, build up, or stay put.
        if (adx == 0 && adz == 0) {
            if (dy > 0) return planPillar(w, p);
            if (dy < 0) return planDigDown(w, p);
            stepCell = p;
            return true;
        }

        Direction xDir = dx > 0 ? Direction.EAST : Direction.WEST;
        Direction zDir = dz > 0 ? Direction.SOUTH : Direction.NORTH;
        // The primary direction follows the longer horizontal axis, with ties going to x; for
        // dx=-3, dz=2 it is WEST, with SOUTH as the secondary.
        Direction primary = adx >= adz ? xDir : zDir;
        Direction secondary = adx >= adz ? (dz == 0 ? null : zDir) : (dx == 0 ? null : xDir);

        if (planDirection(w, p, primary, dy)) return true;
        resetPlan();
        if (secondary != null && planDirection(w, p, secondary, dy)) return true;
        resetPlan();
        // If neither direction works and the goal is higher, building up in place is the fallback.
        if (dy > 0) return planPillar(w, p);
        return false;
    }

    private boolean planDirection(WorkerEntity w, BlockPos p, Direction dir, int dy) {
        Level l = w.level();
        BlockPos n = p.relative(dir);
        boolean wantUp = dy > 0;
        boolean wantDown = dy < 0;
        BlockPos nHead = n.above();

        // free to move regardless of where the goal is
        if (WorkerActions.passable(l, n) && WorkerActions.passable(l, nHead)) {
            return planFloor(l, n, wantDown);
        }
        // Without breaking, a blocked way forward turns into building up, which may sidestep.
        if (!allowBreak) return planPillar(w, p);

        // goal is higher up: best way is to cut a cell upward
        if (wantUp && !WorkerActions.passable(l, n)) {
            BlockPos up = n.above();
            if (!tryClear(l, up, up.above(), p.above(2))) return false;
            stepCell = up;
            return true;
        }
        // otherwise clear the forward cell
        if (!tryClear(l, n, nHead)) return false;
        return planFloor(l, n, wantDown);
    }

    /**
     * Tries, in order: an existing floor, a safe drop when heading down, then a scaffold under the
     * step cell.
     */
    private boolean planFloor(Level l, BlockPos n, boolean wantDown) {
        if (WorkerActions.hasFloor(l, n.below())) {
            stepCell = n;
            return true;
        }
        if (wantDown && WorkerActions.safeToDrop(l, n)) {
            stepCell = n;              // step off the edge; gravity does the rest
            return true;
        }
        if (WorkerActions.canPlaceScaffold(l, n.below())) {
            placeAt = n.below();
            stepCell = n;
            return true;
        }
        failReason = "gap with nothing to build on";
        return false;
    }

    private boolean planPillar(WorkerEntity w, BlockPos p) {
        Level l = w.level();
        if (!Config.PATH_PLACING.get()) {
            failReason = "building up is disabled";
            return false;
        }
        // Jumping up needs the two cells above the worker to be free.
        if (WorkerActions.passable(l, p.above()) && WorkerActions.passable(l, p.above(2))) {
            pillarNext = true;
            return true;
        }
        // With breaking allowed, clearing the headroom replaces the sidestep search.
        if (allowBreak) {
            if (tryClear(l, p.above(), p.above(2))) {
                pillarNext = true;
                return true;
            }
            return false;
        }
        // no headroom here: sidestep to a neighbouring cell that has room to build up
        Direction best = null;
        double bestDist = Double.MAX_VALUE;
        // A neighbour qualifies if it can be stood in and has two more free cells above for the
        // jump; the one closest to the goal wins, and ties keep the earlier side.
        for (Direction d : SIDES) {
            BlockPos q = p.relative(d);
            if (WorkerActions.passable(l, q) && WorkerActions.passable(l, q.above())
                    && WorkerActions.hasFloor(l, q.below())
                    && WorkerActions.passable(l, q.above(2)) && WorkerActions.passable(l, q.above(3))) {
                double dist = q.distSqr(goal);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = d;
                }
            }
        }
        if (best != null) {
            stepCell = p.relative(best);
            return true;
        }
        failReason = "no room to build up without breaking";
        return false;
    }

    private boolean planDigDown(WorkerEntity w, BlockPos p) {
        Level l = w.level();
        BlockPos floor = p.below();
        // With no floor below, stepping into the cell underneath lets the worker fall.
        if (!WorkerActions.hasFloor(l, floor)) {
            stepCell = p.below();        // ground already drops us where we want
            return true;
        }
        if (!allowBreak) {
            failReason = "would have to dig down";
            return false;
        }
        // Safety is checked on the floor cell itself before it is queued.
        if (!WorkerActions.safeToDrop(l, floor)) {
            failReason = "unsafe to dig down";
            return false;
        }
        if (!tryClear(l, floor)) return false;
        stepCell = p.below();
        return true;
    }

    /**
     * Skips cells that are already passable and stops at the first one that cannot be broken;
     * cells queued before that are discarded by the caller's next resetPlan.
     */
    private boolean tryClear(Level l, BlockPos... cells) {
        for (BlockPos c : cells) {
            if (WorkerActions.passable(l, c)) continue;
            if (!allowBreak) {
                failReason = "blocked (and not breaking)";
                return false;
            }
            if (!WorkerActions.canBreak(l, c)) {
                failReason = "blocked by something workers may not break";
                return false;
            }
            toBreak.add(c);
        }
        return true;
    }

    /* ---------------- breaking ---------------- */

    private WorkerOrder.Status doBreak(WorkerEntity w) {
        Level level = w.level();
        // The next cell is fetched lazily; one that has become passable since planning is dropped,
        // spending a tick.
        if (breakPos == null) {
            breakPos = toBreak.poll();
            if (breakPos == null) return afterBreaks(w);
            BlockState s = level.getBlockState(breakPos);
            if (WorkerActions.passable(level, breakPos)) {
                breakPos = null;
                return WorkerOrder.Status.RUNNING;
            }
            breakNeeded = WorkerActions.breakTicks(w, s, breakPos);
            if (breakNeeded > MAX_BREAK_TICKS) return soft(w, "block too hard to break", false);
            breakProgress = 0;
            lastCrack = -1;
        }
        // 36 is six blocks squared.
        if (w.distanceToSqr(Vec3.atCenterOf(breakPos)) > 36) {
            return soft(w, "target block out of reach", true);
        }

        BlockState s = level.getBlockState(breakPos);
        ItemStack tool = WorkerTools.best(s, w.toolTier());
        WorkerTools.show(w, tool);
        w.getLookControl().setLookAt(Vec3.atCenterOf(breakPos));
        // Swings on ticks 0, 6, 12 and so on.
        if (breakProgress % 6 == 0) w.swing(InteractionHand.MAIN_HAND);
        breakProgress++;

        // Crack stage runs from 0 to 9; for example, 25 ticks needed and progress 13 gives 130/25
        // = 5.
        int stage = Math.min(9, breakProgress * 10 / breakNeeded);
        // Only a change of stage is sent to the level.
        if (stage != lastCrack && level instanceof ServerLevel sl) {
            lastCrack = stage;
            sl.destroyBlockProgress(w.getId(), breakPos, stage);
        }
        if (breakProgress >= breakNeeded) {
            boolean allowed = WorkerActions.finishBreak(w, breakPos);
            // Stage -1 removes the crack overlay whether or not the break was allowed.
            if (level instanceof ServerLevel sl) sl.destroyBlockProgress(w.getId(), breakPos, -1);
            breakPos = null;
            actions++;
            if (!allowed) return soft(w, "that block is protected", false);
        }
        // The next tick polls the next queued cell, and afterBreaks runs once the queue is empty.
        return WorkerOrder.Status.RUNNING;
    }

    private void clearCracks(WorkerEntity w) {
        if (breakPos != null && w.level() instanceof ServerLevel sl) {
            sl.destroyBlockProgress(w.getId(), breakPos, -1);
        }
    }

    /* ---------------- stepping ---------------- */

    private WorkerOrder.Status doMove(WorkerEntity w) {
        if (stepCell == null) {
            mode = Mode.PLAN;
            return WorkerOrder.Status.RUNNING;
        }
        Vec3 c = Vec3.atBottomCenterOf(stepCell);
        double dx = w.getX() - c.x;
        double dz = w.getZ() - c.z;
        // Within about 0.35 blocks horizontally (0.12 squared) and 0.7 vertically of the step
        // cell's bottom centre.
        boolean there = dx * dx + dz * dz < 0.12 && Math.abs(w.getY() - c.y) < 0.7;
        if (there && (w.onGround() || w.isInWater())) {
            mode = Mode.PLAN;
            stepTicks = 0;
            return WorkerOrder.Status.RUNNING;
        }
        // The step has STEP_TIMEOUT ticks to finish before a soft failure with nudge.
        if (++stepTicks > STEP_TIMEOUT) return soft(w, "could not complete a step", true);
        w.getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.0);
        return WorkerOrder.Status.RUNNING;
    }

    /**
     * Walks to the base cell's centre, jumps, lays scaffold at the base while rising, and on
     * landing replans if a block was laid or retries if not.
     */
    private WorkerOrder.Status doPillar(WorkerEntity w) {
        if (!pillarStarted) {
            pillarStarted = true;
            // The base is captured once per pillar attempt, so later ticks keep targeting the same
            // cell.
            pillarBase = w.blockPosition();
            jumped = false;
            airborne = false;
            placed = false;
            jumpWait = 0;
        }
        Vec3 c = Vec3.atBottomCenterOf(pillarBase);

        if (!w.onGround()) {                       // rising: lay the block under the feet
            airborne = true;
            // Placing waits until the feet are at least a block above the base, so the block does
            // not overlap the worker.
            if (!placed && w.getY() >= pillarBase.getY() + 1.0) {
                if (WorkerActions.placeScaffold(w, pillarBase)) {
                    placed = true;
                    actions++;
                }
            }
            return WorkerOrder.Status.RUNNING;
        }

        if (airborne) {                            // touched down
            airborne = false;
            if (placed) {
                pillarStarted = false;
                mode = Mode.PLAN;                  // should now be on the new level
                return WorkerOrder.Status.RUNNING;
            }
            jumped = false;                        // landed without building: try again
            // After seven landings without laying a block the attempt gives up with a nudge, and
            // the counter starts over.
            if (++pillarFailures > 6) {
                pillarFailures = 0;
                return soft(w, "could not build up", true);
            }
        }
        if (!jumped) {
            double dx = w.getX() - c.x;
            double dz = w.getZ() - c.z;
            // Within 0.3 blocks of centre it jumps; otherwise it walks there at speed 0.6, keeping
            // its height.
            if (dx * dx + dz * dz > 0.09) {
                w.getMoveControl().setWantedPosition(c.x, w.getY(), c.z, 0.6);
                return WorkerOrder.Status.RUNNING;
            }
            w.getJumpControl().jump();
            jumped = true;
            jumpWait = 0;
        } else if (++jumpWait > 10) {
            jumped = false;                        // jump did not take: nudge into place again
        }
        return WorkerOrder.Status.RUNNING;
    }

    private boolean arrived(WorkerEntity w) {
        double dx = w.getX() - target.x;
        double dz = w.getZ() - target.z;
        // Horizontal distance within arriveRadius and height within 1.5 blocks of the target.
        return Math.sqrt(dx * dx + dz * dz) <= arriveRadius
                && Math.abs(w.getY() - target.y) <= 1.5;
    }

    private WorkerOrder.Status fail(WorkerEntity w, String reason) {
        failReason = reason;
        stop(w);
        return WorkerOrder.Status.FAILED;
    }

    /** Recoverable blockage: replan after a random cooldown, or step aside at once when nudging works. */
    private WorkerOrder.Status soft(WorkerEntity w, String reason, boolean nudge) {
        failReason = reason;
        // The 121st soft failure without progress becomes a hard failure.
        if (++softFailures > MAX_SOFT_FAILURES) return fail(w, reason);
        clearCracks(w);
        toBreak.clear();
        breakPos = null;
        placeAt = null;
        pillarNext = false;
        pillarStarted = false;
        stepCell = null;
        stepTicks = 0;
        mode = Mode.PLAN;
        // The cooldown lasts 15 to 39 ticks; a successful step aside cancels it and switches
        // straight to MOVE.
        cooldown = 15 + w.getRandom().nextInt(25);   // server ticks, not frames
        if (nudge && stepAside(w)) cooldown = 0;
        return WorkerOrder.Status.RUNNING;
    }

    private boolean stepAside(WorkerEntity w) {
        Level l = w.level();
        BlockPos p = w.blockPosition();
        // A random starting side spreads out which free neighbour gets picked; a cell qualifies
        // only if it can be stood in, and the goal direction is not considered.
        int start = w.getRandom().nextInt(SIDES.length);
        for (int i = 0; i < SIDES.length; i++) {
            BlockPos q = p.relative(SIDES[(start + i) % SIDES.length]);
            if (WorkerActions.passable(l, q) && WorkerActions.passable(l, q.above())
                    && WorkerActions.hasFloor(l, q.below())) {
                stepCell = q;
                mode = Mode.MOVE;
                stepTicks = 0;
                return true;
            }
        }
        return false;
    }
}
