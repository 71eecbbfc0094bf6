package com.prisato.task;

import com.prisato.block.CommandTableBlockEntity;
import com.prisato.entity.WorkerActions;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.order.MoveToOrder;
import com.prisato.entity.order.WorkPartOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The single place where all workers and all tasks meet:
 *
 * <ul>
 *   <li><b>Leases</b> -- overdue leases expire, and a stalled task releases all of its
 *       leases.</li>
 *   <li><b>Staffing</b> -- idle workers go to open tasks by lowest (priority band, crowding,
 *       distance) cost.</li>
 *   <li><b>Starvation</b> -- reach-gated tasks that stay unserved too long are cancelled.</li>
 *   <li><b>Doorway yielding</b> -- an idle worker standing in a task's pending fill moves to a
 *       nearby free spot; one idling in a task's corridor is sent back near the table.</li>
 * </ul>
 */
final class Director {

    /** Slot parts held this long get reclaimed. */
    static final long LEASE_TICKS = 200L;

    /** A task stalled this long releases all of its leases. */
    private static final long STALL_TICKS = 900L;

    /** A reach-gated task left unserved this long is cancelled. */
    private static final long STARVED_TICKS = 600L;

    /** Effective cost (in blocks) of a task one priority band more urgent than another -- far
     *  above any plausible walking distance in a colony. */
    private static final double PRIORITY_COST = 400.0;

    /** Effective cost per worker already staffing a task. */
    private static final double CROWD_COST = 36.0;

    private Director() {}

    // ------------------------------------------------------------- the sweep

    static void run(ServerLevel level, CommandTableBlockEntity anchor, List<AreaTask> tasks, long now) {
        // 1) Expire overdue leases; stalled tasks release everything.
        for (AreaTask task : tasks) {
            // Expiry runs before the stall check, so each task drops its overdue leases before any
            // full release.
            task.expireLeases(now, LEASE_TICKS);
            if (task.stalled(now, STALL_TICKS)) {
                task.releaseAll(now);
            }
        }

        // 2) Snapshot the loaded colony: idle workers are the dispatch pool, staffed
        //    workers feed the crowding load.
        List<WorkerEntity> idle = new ArrayList<>();
        Map<AreaTask, Integer> load = new IdentityHashMap<>();
        for (WorkerEntity worker : anchor.loadedWorkers(level)) {
            if (worker.isIdle()) {
                idle.add(worker);
            } else if (worker.currentJob() != null) {
                load.merge(worker.currentJob(), 1, Integer::sum);
            }
        }
        // With no idle worker the sweep ends here, so no worker steps aside and no starvation
        // accounting happens this tick.
        if (idle.isEmpty()) return;

        List<AreaTask> open = new ArrayList<>();
        for (AreaTask task : tasks) {
            if (task.hasParts(now)) open.add(task);
        }
        // The strict comparison below keeps the first of equal-cost tasks, so this order breaks
        // ties by lower priority value, then lower id.
        open.sort(Comparator.<AreaTask>comparingInt(AreaTask::priority).thenComparingInt(AreaTask::id));

        // Workers nearest to any open task are dispatched first; a lone worker needs no sort.
        if (open.size() > 0 && idle.size() > 1) {
            Map<WorkerEntity, Double> nearestOpen = new IdentityHashMap<>();
            for (WorkerEntity worker : idle) {
                double nearest = Double.MAX_VALUE;
                for (AreaTask task : open) nearest = Math.min(nearest, task.distanceTo(worker.position()));
                nearestOpen.put(worker, nearest);
            }
            // Idle workers are sorted by their distance to the closest open task, so the closest
            // get first choice of tasks.
            idle.sort(Comparator.comparingDouble(nearestOpen::get));
        }

        // 3) Dispatch: best task per idle worker; a task with no part to hand out is dropped
        //    from the open list and the next one is tried.
        Set<AreaTask> dry = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<AreaTask> fed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (WorkerEntity worker : idle) {
            boolean staffed = false;
            while (!open.isEmpty() && !staffed) {
                AreaTask best = null;
                double bestCost = Double.MAX_VALUE;
                for (AreaTask task : open) {
                    // Lower priority values win. One band costs 400 and each staffing worker 36,
                    // so crowding outweighs a band only from twelve workers on (12 × 36 = 432).
                    // For example, band 0 with two workers at 30 blocks costs 102, while band 1,
                    // unstaffed, at 10 blocks costs 410.
                    double cost = task.priority() * PRIORITY_COST
                            + load.getOrDefault(task, 0) * CROWD_COST
                            + task.distanceTo(worker.position());
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = task;
                    }
                }
                AreaTask task = best;
                // Reach-gated tasks only hand out cells that have a spot to stand on.
                Predicate<BlockPos> reach = task.reachGated()
                        ? pos -> WorkPartOrder.hasStand(level, task, pos) : null;
                List<BlockPos> part = task.nextPart(worker.position(), now, reach);
                if (part == null || part.isEmpty()) {
                    // The task leaves the open list for the remaining workers of this sweep too.
                    open.remove(task);   // nothing to hand out this sweep
                    dry.add(task);
                    continue;
                }
                worker.setOrder(new WorkPartOrder(task, part, now));
                // Counting the new worker here makes later workers in this same sweep see the task
                // as more crowded.
                load.merge(task, 1, Integer::sum);
                fed.add(task);
                staffed = true;
            }
            // Only reached once every open task has run dry for this worker.
            if (!staffed) stepAside(level, worker, tasks, anchor.getBlockPos());
        }

        // 4) Starvation accounting on the reach-gated tasks: a task counts as unserved when
        //    this sweep found no part for it, fed no worker from it and it has no lease out.
        for (AreaTask task : tasks) {
            if (!task.reachGated()) continue;
            // A task whose hasParts was false never entered the open list, so it is never dry and
            // never counts as unserved.
            boolean unserved = dry.contains(task) && !fed.contains(task) && task.leaseCount() == 0;
            if (task.starved(now, STARVED_TICKS, unserved)) task.cancel();
        }
    }

    // ---------------------------------------------------------- doorway yield

    /** Idle ticks tolerated before a worker in a task's corridor is sent away. */
    private static final int PARK_LINGER = 200;

    private static boolean inTheWay(List<AreaTask> tasks, BlockPos pos) {
        for (AreaTask task : tasks) {
            // The cell above is checked too, since a standing worker fills its feet and head
            // cells.
            if (task.isPendingFill(pos) || task.isPendingFill(pos.above())) return true;
        }
        return false;
    }

    private static boolean inCorridor(List<AreaTask> tasks, BlockPos pos) {
        for (AreaTask task : tasks) {
            Set<BlockPos> corridor = task.corridor();
            // The cell below is the block the worker stands on.
            if (corridor != null && (corridor.contains(pos) || corridor.contains(pos.below()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An idle worker standing on a pending fill moves to the nearest free standing spot
     * within 8 blocks. One idling in a task's corridor for at least {@link #PARK_LINGER} ticks
     * is sent to a spot next to the table, spread out by its entity id.
     */
    private static void stepAside(ServerLevel level, WorkerEntity worker, List<AreaTask> tasks, BlockPos home) {
        BlockPos pos = worker.blockPosition();
        if (!inTheWay(tasks, pos)) {
            if (worker.idleFor() >= PARK_LINGER && inCorridor(tasks, pos)) {
                // The id spreads workers over a 5 × 5 grid one block above the table's level, with
                // offsets from -2 to 2. Id 13 gives (1, 1, 0), and ids 25 apart share a spot.
                BlockPos spot = home.offset(worker.getId() % 5 - 2, 1, worker.getId() / 5 % 5 - 2);
                worker.setOrder(new MoveToOrder(Vec3.atBottomCenterOf(spot), 1.5));
            }
            return;
        }
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // This searches a 17 × 5 × 17 box. The strict comparison keeps the first of equally near
        // spots.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos cand = pos.offset(dx, dy, dz);
                    // A spot must be outside every pending fill, passable at feet and head, and
                    // have a floor beneath.
                    if (inTheWay(tasks, cand) || !WorkerActions.passable(level, cand)
                            || !WorkerActions.passable(level, cand.above())
                            || !WorkerActions.hasFloor(level, cand.below())) {
                        continue;
                    }
                    double dist = cand.distSqr(pos);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = cand;
                    }
                }
            }
        }
        if (best != null) {
            worker.setOrder(new MoveToOrder(Vec3.atBottomCenterOf(best), 1.0));
        }
    }
}
