package com.prisato.entity.order;

import com.prisato.Config;
import com.prisato.ModRegistry;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.craft.AutoCraft;
import com.prisato.entity.WorkerActions;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.WorkerTools;
import com.prisato.task.AreaTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Continuous area work: takes a Part from the {@link AreaTask}, works through
 * it, pulls the next when empty. The worker never knows or cares how big the
 * job is. Every cell is validated against the <b>live world</b> before it's
 * taken.
 */
public class WorkPartOrder implements WorkerOrder {
    /**
     * Squared so distances compare without a square root: 4.4 * 4.4 = 19.36, a reach of 4.4 blocks
     * from the eye to a cell centre.
     */
    private static final double REACH_SQ = 4.4 * 4.4;

    private final AreaTask task;
    /** The local share of work, taken from the global pool in one reservation. */
    private final Deque<BlockPos> cells = new ArrayDeque<>();
    private BlockPos current;
    private MoveToOrder walk;
    /** Where the walk is heading — the standing spot found for the current cell. */
    private BlockPos standSpot;
    private int walkTicks;
    /** {@link #walkTicks} at the last real progress against {@link #standSpot}. */
    private int lastCloser;
    /** Closest the walk has got to {@link #standSpot}; a stall means something's in the way. */
    private double bestStandDistance;
    /** Reach-failures on the current target — blink only after a second one. */
    private int walkRetries;

    private int breakProgress;
    /**
     * 0 means not yet measured for the current block; digStep measures on the first swing and
     * resets to 0 after the break.
     */
    private int breakNeeded;
    /**
     * -1 is below every crack stage, so the first swing always sends stage 0.
     */
    private int lastCrack = -1;
    private int waitTicks;
    /** Ticks spent on the current cell. A cell that runs out of road gets deferred, not pinned on forever. */
    private int cellTicks;
    private static final int MAX_WALK_RETRIES = 3;
    /** Ticks to wait out a mover in the way before giving the cell up. */
    private static final int OCCUPANT_WAIT_TICKS = 60;
    /** Past this on one cell it's unreachable; put it back rather than hold up the rest. */
    private static final int CELL_TIMEOUT_TICKS = 500;
    /** Block update flags for blueprint placement (2 | 16: send to clients, skip neighbour shape updates). */
    private static final int PLACE_FLAGS = 18;

    private int cooldown;
    private boolean finished;
    private String failReason;

    public WorkPartOrder(AreaTask task, List<BlockPos> part, long now) {
        this.task = task;
        // A null part gives an empty share, and the first tick then pulls a part from the task.
        if (part != null) cells.addAll(part);
    }

    /** The task this order works for. */
    public AreaTask task() { return task; }

    /** An empty order for the task, used only for queries. Never ticked. */
    public static WorkPartOrder probe(AreaTask task) {
        return new WorkPartOrder(task, null, 0);
    }

    /** Whether the cell at {@code pos} still needs this task's work. */
    public boolean needsWorkAt(net.minecraft.world.level.Level level, BlockPos pos) {
        // Needs no worker: needsWork reads only the task and the level.
        return needsWork(level, pos);
    }

    @Override
    public void start(WorkerEntity worker) {}

    @Override
    public Status tick(WorkerEntity worker) {
        // completeCell has no worker parameter and reads this to note progress.
        self = worker;
        // Checked before the cooldown so a cancel takes effect at once. Setting finished keeps
        // stop() from handing cells back to a cancelled task.
        if (task.isCancelled()) {
            finished = true;
            current = null;
            cells.clear();
            return Status.DONE;
        }
        if (cooldown > 0) {
            cooldown--;
            return Status.RUNNING;
        }
        // Renews the reservation on held cells once every 20 ticks, timed by the worker's
        // tickCount rather than this order's.
        if (worker.tickCount % 20 == 0) reportIn(worker);

        if (current == null) {
            // Pick the next cell; refill from the area if ours ran out.
            // Reach-gated areas only hand out cells a worker has somewhere to stand for.
            int guard = 0;
            // At most 30 parts per tick. A part whose cells are all done already empties at once,
            // and the guard stops a run of such parts from looping without bound.
            while (current == null && guard++ < 30) {
                current = nextWorkCell(worker);
                if (current != null) break;
                // The filter is passed only for reach-gated areas; null lets every cell be handed
                // out.
                var more = task.nextPart(worker.position(), worker.level().getGameTime(),
                        task.reachGated() ? pos -> hasStand(worker.level(), task, pos) : null);
                // A null or empty part means the pool is dry, and the order ends DONE.
                if (more == null || more.isEmpty()) break;
                cells.addAll(more);
            }
            if (current == null) {
                finished = true;
                return Status.DONE;
            }
            // A fresh cell resets every per-cell counter, so a deferred cell picked up again
            // starts from zero.
            cellTicks = 0;
            walk = null;
            walkRetries = 0;
            breakProgress = 0;
            breakNeeded = 0;
            lastCrack = -1;
            waitTicks = 0;
        }
        // cellTicks counts walking and waiting as well as working; past 500 the cell goes back to
        // the pool for later.
        if (++cellTicks > CELL_TIMEOUT_TICKS) { deferCell(worker); return Status.RUNNING; }
        // Checked every tick because the world can change under a cell while it is walked to or
        // worked.
        if (!needsWork(worker.level(), current)) {
            completeCell();
            return Status.RUNNING;
        }
        if (!inReach(worker, current)) return walkToward(worker);
        return work(worker);
    }

    @Override
    public void stop(WorkerEntity worker) {
        if (walk != null) { walk.stop(worker); walk = null; }
        if (worker.level() instanceof ServerLevel sl && current != null) {
            // Stage -1 clears the crack overlay left by an unfinished dig.
            sl.destroyBlockProgress(worker.getId(), current, -1);
        }
        // A finished order holds nothing. An interrupted one returns its current cell plus the
        // rest of its share.
        if (!finished) {
            // Hand unfinished cells back so another worker — or another pass — can have them.
            var rest = new ArrayList<BlockPos>();
            if (current != null) rest.add(current);
            rest.addAll(cells);
            task.returnPart(rest, false);
        }
    }

    @Override
    public String failureReason() {
        return failReason;
    }

    @Override
    public String describe() {
        // FLUID labels use the fluid mode's name, e.g. "drain 3/10".
        String what = switch (task.type()) {
            case DIG -> "dig ";
            case BUILD -> "build ";
            case BLUEPRINT -> "construct " + task.label() + " ";
            case FARM -> "farm ";
            case HARVEST -> "harvest ";
            case STORAGE -> "place storage ";
            case FLUID -> task.fluid().name().toLowerCase() + " ";
        };
        return what + task.done() + "/" + task.total();
    }

    /** Closest cell from our share that still needs work. */
    private BlockPos nextWorkCell(WorkerEntity worker) {
        // Picks the nearest cell by a full scan each round: n cells cost n distance checks per
        // pick.
        while (!cells.isEmpty()) {
            BlockPos best = null;
            double bd = Double.MAX_VALUE;
            for (BlockPos c : cells) {
                double d = c.distToCenterSqr(worker.getX(), worker.getY(), worker.getZ());
                if (d < bd) { bd = d; best = c; }
            }
            // Removed before the check, so a cell found already done never returns to the share.
            cells.remove(best);
            if (needsWork(worker.level(), best)) return best;
            // Counted as done for the task even though no work was spent on it.
            task.finish(best); // already done in the world
        }
        return null;
    }

    private void completeCell() {
        if (current != null) {
            task.finish(current);
            if (self != null) self.noteProgress();
        }
        current = null;
    }

    private WorkerEntity self;
    private void reportIn(WorkerEntity worker) {
        // Includes current, so the cell being worked is not reclaimed while in hand.
        var held = new ArrayList<BlockPos>(cells);
        if (current != null) held.add(current);
        task.renew(held, worker.level().getGameTime());
    }

    // ---- world-state checks (the real cell, this tick) ----

    private static boolean isTreePart(BlockState s) {
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                || s.is(Blocks.VINE) || s.is(Blocks.MANGROVE_ROOTS);
    }

    private static boolean tillable(BlockState s) {
        return s.is(Blocks.DIRT) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT_PATH);
    }

    /** A plantable crop block — planted on farmland, not tilled in. */
    private static boolean isPlantable(net.minecraft.world.level.block.Block block) {
        return block instanceof CropBlock || block instanceof StemBlock;
    }

    /** Overgrowth a planter clears before tilling — grass, fern, flowers, air pockets. */
    private static boolean clearable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || s.is(BlockTags.FLOWERS)
                || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.FERN)
                || s.is(Blocks.TALL_GRASS) || s.is(Blocks.LARGE_FERN);
    }

    /** Whether the block at {@code pos} sits at ripe maximum — harvestable. */
    public static boolean isRipe(net.minecraft.world.level.Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        net.minecraft.world.level.block.Block b = s.getBlock();
        if (b instanceof CropBlock crop) return crop.isMaxAge(s);
        // Nether wart's top age is 3.
        if (b instanceof NetherWartBlock) return s.getValue(NetherWartBlock.AGE) >= 3;
        // Melon and pumpkin blocks are the harvest itself, so any such block counts as ripe.
        if (s.is(Blocks.MELON) || s.is(Blocks.PUMPKIN)) return true;
        // Only cane standing on cane is ripe, so the bottom piece stays to regrow.
        if (s.is(Blocks.SUGAR_CANE)) return level.getBlockState(pos.below()).is(Blocks.SUGAR_CANE);
        return false;
    }

    private boolean needsWork(net.minecraft.world.level.Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return switch (task.type()) {
            case DIG -> {
                // Air and fluid cells never need digging.
                if (s.isAir() || s.getBlock() instanceof LiquidBlock) yield false;
                // Tree-only digs skip anything that isn't part of a tree.
                if (task.treesOnly() && !isTreePart(s)) yield false;
                yield WorkerActions.canBreakForTask(level, pos);
            }
            case BUILD -> {
                if (task.item() instanceof net.minecraft.world.item.BlockItem bi) {
                    net.minecraft.world.level.block.Block target = bi.getBlock();
                    if (s.is(target)) yield false; // already built — skipped, not overwritten
                    // A crop needs farmland, or ground that can be tilled, under it.
                    if (isPlantable(target)) {
                        BlockState below = level.getBlockState(pos.below());
                        // A crop over ground that is neither farmland nor tillable can never be
                        // planted, so the cell counts as done.
                        if (!below.is(Blocks.FARMLAND) && !tillable(below)) yield false;
                    }
                }
                // Non-block items only ever fill free cells, and a crop never breaks what stands
                // in its own cell.
                yield s.isAir() || s.canBeReplaced()
                        // Scaffold blocks are ours; building here finishes, not overwrites.
                        || s.is(ModRegistry.SCAFFOLD.get())
                        || s.getBlock() instanceof LiquidBlock
                        || (task.item() instanceof net.minecraft.world.item.BlockItem bi
                            && !isPlantable(bi.getBlock()) // a crop belongs on the tilled ground below
                            && WorkerActions.canBreakForTask(level, pos));
            }
            case BLUEPRINT -> {
                BlockState want = task.planned(pos);
                // Block states are shared instances, so == is an exact state match. A cell with no
                // plan never needs work.
                if (want == null || s == want) yield false;
                // Clearing to air needs something breakable there. Placing needs a free cell or
                // one whose block may be broken.
                yield want.isAir()
                        ? (!s.isAir() && !(s.getBlock() instanceof LiquidBlock)
                            && WorkerActions.canBreakForTask(level, pos))
                        : (s.isAir() || s.canBeReplaced() || s.is(ModRegistry.SCAFFOLD.get())
                            || s.getBlock() instanceof LiquidBlock
                            || WorkerActions.canBreakForTask(level, pos));
            }
            case FARM -> {
                // Water columns: work until the cell holds a water source.
                if (task.isWaterColumn(pos.getX(), pos.getZ())) {
                    // Only ground cells are turned into water; a column cell holding any other
                    // block is left as done.
                    yield (!s.is(Blocks.WATER) || !s.getFluidState().isSource())
                            && (tillable(s) || s.is(Blocks.FARMLAND) || s.is(Blocks.COARSE_DIRT));
                }
                BlockState above = level.getBlockState(pos.above());
                boolean grounded = s.is(Blocks.FARMLAND);
                if (!(grounded || tillable(s))) yield false; // not ground we can prepare
                // Headroom: overgrowth can be cleared, anything else stays put.
                if (!(clearable(above) || isPlantable(above.getBlock()))) yield false;
                // Tillable ground always needs work. Farmland needs work only while nothing is
                // planted on it.
                yield !grounded || !isPlantable(above.getBlock()); // farmland waiting on seed
            }
            case HARVEST -> isRipe(level, pos);
            case STORAGE -> s.isAir() || s.canBeReplaced(); // only free cells
            case FLUID -> switch (task.fluid()) {
                // Any fluid, including a waterlogged block, counts as needing a drain.
                case DRAIN -> !s.getFluidState().isEmpty();
                // A source already there counts as done; air, replaceable blocks and other
                // fluids get filled; solid blocks are left alone.
                case WATER -> !((s.is(Blocks.WATER) && s.getFluidState().isSource())
                        || (!s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty()));
                case LAVA -> !((s.is(Blocks.LAVA) && s.getFluidState().isSource())
                        || (!s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty()));
            };
            default -> false;
        };
    }

    private boolean inReach(WorkerEntity worker, BlockPos pos) {
        // searchStand checks this same distance from its assumed eye, so a stand it finds should
        // also pass here.
        if (worker.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQ) return false;
        // Filling a cell the worker stands in would trap it: step out first.
        AreaTask.Type t = task.type();
        boolean fills = t == AreaTask.Type.BUILD || t == AreaTask.Type.BLUEPRINT
                || t == AreaTask.Type.FLUID
                || t == AreaTask.Type.STORAGE
                || (t == AreaTask.Type.FARM && task.isWaterColumn(pos.getX(), pos.getZ()));
        // Digging and harvesting may be done from inside the cell. Filling types wait until the
        // worker's box is clear of it.
        return !fills || !worker.getBoundingBox().intersects(new net.minecraft.world.phys.AABB(pos));
    }

    private Status walkToward(WorkerEntity worker) {
        if (walk == null) {
            // Searched from the worker's block, so among valid spots the one nearest the worker
            // wins.
            BlockPos stand = findStand(worker.level(), task, current, worker.blockPosition(), standsAbove());
            // With no spot to stand on, the cell is deferred, not failed.
            if (stand == null) return giveUpCell(worker);
            standSpot = stand;
            walkTicks = 0;
            lastCloser = 0;
            bestStandDistance = Double.MAX_VALUE;
            // Near enough the centre that the body stays out of the cells beside it.
            walk = new MoveToOrder(Vec3.atBottomCenterOf(stand), 0.5 - worker.getBbWidth() / 2);
            walk.start(worker);
        }
        Status st = walk.tick(worker);
        if (st == Status.RUNNING) {
            walkTicks++;
            double distance = worker.position().distanceTo(Vec3.atBottomCenterOf(standSpot));
            // Only a gain of more than 0.75 blocks over the best so far counts as progress, so
            // jitter in place does not reset the stall timer.
            if (distance < bestStandDistance - 0.75) {
                bestStandDistance = distance;
                lastCloser = walkTicks;
            }
            // No real progress for too long: blink to the stand spot.
            if (walkTicks - lastCloser > Config.BLINK_SECONDS.get() * 20 && worker.blinkTo(standSpot, 96.0)) {
                walk.stop(worker);
                walk = null;
            }
            return Status.RUNNING;
        }
        walk.stop(worker);
        walk = null;
        // Counts every walk that ends. From the second end on, a FAILED walk tries a 64-block
        // blink; an arrived walk just rechecks reach next tick.
        if (++walkRetries > 1 && st == Status.FAILED && worker.blinkTo(standSpot, 64.0)) return Status.RUNNING;
        // The fourth end without a successful blink marks the worker stuck and defers the cell.
        if (walkRetries > MAX_WALK_RETRIES) {
            worker.noteStuck();
            return giveUpCell(worker);
        }
        return Status.RUNNING;
    }

    private Status giveUpCell(WorkerEntity worker) {
        deferCell(worker);
        return Status.RUNNING;
    }

    /** Put the current cell back in the pool for later and move on. */
    private void deferCell(WorkerEntity worker) {
        if (current != null) task.defer(current, worker.level().getGameTime());
        current = null;
        cooldown = 2;
    }

    /** Cells that are dug out leave room to stand in; whole structures must not be stood ON. */
    private boolean standsAbove() {
        return standsAbove(task, current);
    }

    private static boolean standsAbove(AreaTask task, BlockPos cell) {
        // A dug cell is empty afterwards, so standing above it is allowed.
        if (task.type() == AreaTask.Type.DIG) return true;
        if (task.type() == AreaTask.Type.BLUEPRINT) {
            BlockState want = task.planned(cell);
            return want != null && want.isAir();
        }
        return false;
    }

    /** True when there is some spot a worker could stand on to work {@code cell}. */
    public static boolean hasStand(net.minecraft.world.level.Level level, AreaTask task, BlockPos cell) {
        // Searched from the cell itself, so spots nearest the cell are preferred.
        return findStand(level, task, cell, cell, standsAbove(task, cell)) != null;
    }

    /**
     * The best cell a worker can stand in to work {@code target}: passable with headroom,
     * not about to be filled, and with the target within reach of the eye. Searched within
     * 2 blocks first, and only within 3 when nothing was found.
     */
    private static BlockPos findStand(net.minecraft.world.level.Level level, AreaTask task,
            BlockPos target, BlockPos from, boolean allowAbove) {
        BlockPos found = searchStand(level, task, target, from, allowAbove, 2);
        // The radius-3 pass runs only when radius 2 finds nothing: 5*5*6 = 150 cells first, then
        // 7*7*8 = 392.
        return found != null ? found : searchStand(level, task, target, from, allowAbove, 3);
    }

    private static BlockPos searchStand(net.minecraft.world.level.Level level, AreaTask task,
            BlockPos target, BlockPos from, boolean allowAbove, int radius) {
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        Vec3 targetCentre = Vec3.atCenterOf(target);
        // In a corridor, only corridor cells with a floor under them count.
        var corridor = task.corridor();
        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++)
        for (int dy = -radius; dy <= radius + 1; dy++) {
            if (dx == 0 && dz == 0) {
                // The target's own column is only usable above it, and only when allowed.
                if (!allowAbove || dy < 1) continue;
            }
            BlockPos c = target.offset(dx, dy, dz);
            if (corridor != null && (!corridor.contains(c) || !WorkerActions.hasFloor(level, c.below()))) continue;
            // Feet and head cells must both be passable and not booked for filling, or the worker
            // would be sealed in. The eye is taken as 1.62 above the stand cell's floor.
            if (WorkerActions.passable(level, c)
                    && WorkerActions.passable(level, c.above())
                    && !task.isPendingFill(c) && !task.isPendingFill(c.above())
                    // The eye, standing here, must be within reach of the target's centre.
                    && !(Vec3.atBottomCenterOf(c).add(0, 1.62, 0)
                            .distanceToSqr(targetCentre) > REACH_SQ)) {
                // Ground is cheaper than air: standing on a floor beats a closer void cell.
                double score = c.distSqr(from)
                        + (WorkerActions.hasFloor(level, c.below()) ? 0.0 : 40.0);
                // A cell with no floor costs 40 extra, so a floored cell up to 40 squared blocks
                // farther still wins. Ties keep the first cell scanned.
                if (score < bestScore) { bestScore = score; best = c; }
            }
        }
        return best;
    }

    // ---- work actions (look live at what the cell is NOW) ----

    private Status work(WorkerEntity worker) {
        // Stops path-following so the worker stays put while the cell is worked.
        worker.getNavigation().stop();
        worker.getLookControl().setLookAt(Vec3.atCenterOf(current));
        return switch (task.type()) {
            case DIG -> dig(worker);
            case BUILD -> build(worker);
            case BLUEPRINT -> blueprint(worker);
            case FARM -> farm(worker);
            case HARVEST -> harvest(worker);
            case STORAGE -> storage(worker);
            case FLUID -> fluid(worker);
        };
    }

    /** One tick of swinging; true when the cell just broke. */
    private boolean digStep(WorkerEntity worker) {
        net.minecraft.world.level.Level level = worker.level();
        BlockState s = level.getBlockState(current);
        // Hold the best tool for this block.
        ItemStack tool = WorkerTools.best(s, worker.toolTier());
        WorkerTools.show(worker, tool);
        if (breakNeeded == 0) {
            // Measured once per block, at the first swing. The floor of 1 keeps the stage division
            // below from dividing by zero.
            breakNeeded = Math.max(1, WorkerActions.breakTicks(worker, s, current));
            breakProgress = 0;
        }
        // Swings at progress 0, 6, 12 and so on, one arm swing per 6 ticks.
        if (breakProgress % 6 == 0) worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        breakProgress++;
        // Crack stage 0-9 by share done: with breakNeeded 20, progress 10 gives stage 5; the last
        // tick would give 10 and is held at 9.
        int stage = Math.min(9, breakProgress * 10 / breakNeeded);
        if (stage != lastCrack && level instanceof ServerLevel sl) {
            lastCrack = stage;
            sl.destroyBlockProgress(worker.getId(), current, stage);
        }
        if (breakProgress >= breakNeeded) {
            WorkerActions.finishBreak(worker, current);
            if (level instanceof ServerLevel sl) sl.destroyBlockProgress(worker.getId(), current, -1);
            breakNeeded = 0;
            return true;
        }
        return false;
    }

    private Status dig(WorkerEntity worker) {
        // The cell completes only on the tick the block breaks; until then it stays current.
        if (digStep(worker)) completeCell();
        return Status.RUNNING;
    }

    /** Spend from the table's stock, auto-crafting the shortfall when that is enabled. */
    private boolean pay(ServerLevel level, CommandTableBlockEntity table,
                        net.minecraft.world.item.Item item, int count) {
        if (table.useMaterials(item, count)) return true;
        // Crafts only the shortfall: needing 4 with 1 in stock asks for 3, then takes all 4 from
        // stock.
        if (Config.AUTO_CRAFT.get() && AutoCraft.craft(level, table, item, count - table.count(item)))
            return table.useMaterials(item, count);
        return false;
    }

    /** Out of materials: say what is needed — with the recipe chain expanded when auto-craft is on. */
    private Status outOfMaterials(ServerLevel level, WorkerEntity worker,
                                  net.minecraft.world.item.Item item, int count,
                                  CommandTableBlockEntity table) {
        String what = item.getDescription().getString();
        // With auto-craft on, list up to three raw shortfalls instead of the item's name.
        if (Config.AUTO_CRAFT.get() && task.warnReady(level.getGameTime())) {
            var shorts = AutoCraft.shortages(level, table.totals(),
                    java.util.Map.of(item, count));
            if (!shorts.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (var e : shorts.entrySet()) {
                    // Lists at most three entries; a fourth adds ", ..." and stops.
                    if (n++ >= 3) { sb.append(", ..."); break; }
                    // The separator goes before every entry after the first.
                    sb.append(n > 1 ? ", " : "").append(e.getValue()).append(' ')
                            .append(e.getKey().getDescription().getString());
                }
                what = sb.toString();
            }
        }
        return outOfMaterials(level, worker, what);
    }

    /** Tell the acting player what this worker waits for, and hand the cell back for a while. */
    private Status outOfMaterials(ServerLevel level, WorkerEntity worker, String what) {
        // Rate-limited, and never sent to fake players.
        if (task.warnDue(level.getGameTime())
                && worker.actingPlayer(level) instanceof net.minecraft.server.level.ServerPlayer owner
                && !(owner instanceof net.neoforged.neoforge.common.util.FakePlayer)) {
            // true puts the message on the action bar, not in chat.
            owner.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.prisato.waiting_for", what), true);
        }
        // Hand the cell back to the pool for 100 ticks rather than holding it while waiting.
        if (current != null) task.deferFree(current, level.getGameTime() + 100);
        current = null;
        cooldown = 5; // short pause before trying again
        return Status.RUNNING;
    }

    /** Someone is standing in the way of this cell — push workers aside. */
    private boolean blocked(ServerLevel level) {
        // Shrunk by 0.1 on each side so entities only brushing the cell's faces do not count.
        var occupants = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(current).deflate(0.1));
        // Any living entity blocks the cell, but only workers are pushed aside.
        if (occupants.isEmpty()) return false;
        Vec3 centre = Vec3.atCenterOf(current);
        for (var e : occupants) {
            if (e instanceof WorkerEntity) {
                Vec3 away = e.position().subtract(centre);
                // Horizontal distance from the centre, floored at 0.1 so an entity right at the
                // centre is not divided by zero.
                double len = Math.max(0.1, Math.sqrt(away.x * away.x + away.z * away.z));
                // A push of 0.3 sideways away from the centre, plus a 0.15 hop.
                e.push(away.x / len * 0.3, 0.15, away.z / len * 0.3);
            }
        }
        return true;
    }

    private Status build(WorkerEntity worker) {
        // On the client side nothing happens and the order stays RUNNING.
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        CommandTableBlockEntity table = worker.table(level);
        if (table == null) {
            failReason = "no Command Table";
            return Status.FAILED;
        }
        var item = task.item();
        // Crop on bare ground: till the floor, let the next swings plant. The seed
        // stays in the chest until there is something to grow in.
        if (item instanceof net.minecraft.world.item.BlockItem crop
                && isPlantable(crop.getBlock())) {
            BlockState below = level.getBlockState(current.below());
            if (tillable(below)) {
                WorkerTools.show(worker,
                        new ItemStack(worker.toolTier() == com.prisato.util.ToolTier.NETHERITE
                                ? net.minecraft.world.item.Items.NETHERITE_HOE
                                : net.minecraft.world.item.Items.DIAMOND_HOE));
                worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
                level.setBlock(current.below(),
                        net.minecraft.world.level.block.Blocks.FARMLAND.defaultBlockState(), 3);
                level.playSound(null, current,
                        net.minecraft.sounds.SoundEvents.HOE_TILL,
                        net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
                // The cell stays current. On a later tick the ground is farmland and the normal
                // placement below plants the seed.
                cooldown = 4;
                return Status.RUNNING;
            }
        }
        BlockState have = level.getBlockState(current);
        // Same free-cell test as needsWork: air, replaceable, scaffold or fluid.
        boolean occupied = !have.isAir() && !have.canBeReplaced()
                && !have.is(ModRegistry.SCAFFOLD.get())
                && !(have.getBlock() instanceof LiquidBlock);
        if (occupied) {
            // Breakable obstruction in the way: clear it, then place on a later tick.
            if (!(item instanceof net.minecraft.world.item.BlockItem)
                    || !WorkerActions.canBreakForTask(level, current)) {
                // Occupied by something we may not break: the cell counts as done.
                completeCell();
                return Status.RUNNING;
            }
            // Something still standing there after the break: give the cell up.
            if (digStep(worker) && !level.getBlockState(current).isAir()) completeCell();
            // If the break left air, the cell stays current and is placed on a later tick.
            return Status.RUNNING;
        }
        // Protection is re-checked at the spot.
        if (!WorkerActions.mayPlace(worker, current)) { completeCell(); return Status.RUNNING; }
        // A solid block would seal whoever stands in the cell: wait for them to move.
        boolean solid = item instanceof net.minecraft.world.item.BlockItem bi
                && bi.getBlock().defaultBlockState().canOcclude();
        // Only occluding blocks wait for the occupant; others are placed around it.
        if (solid && blocked(level)) {
            if (++waitTicks > OCCUPANT_WAIT_TICKS) deferCell(worker);
            return Status.RUNNING;
        }
        // Paid before placing, so a refused place must give the block back.
        if (!pay(level, table, item, 1)) return outOfMaterials(level, worker, item, 1, table);
        WorkerTools.show(worker, new ItemStack(item));
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (!WorkerActions.placeItemAt(worker, level, current, item, table)) {
            // The place was refused: refund the block unless materials are free, and defer the cell.
            if (!table.freeMaterials()) table.insert(new ItemStack(item));
            deferCell(worker);
            return Status.RUNNING;
        }
        completeCell();
        cooldown = 2;
        return Status.RUNNING;
    }

    private Status blueprint(WorkerEntity worker) {
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        // needsWork ran this tick and found a plan, so want is not null here.
        BlockState want = task.planned(current);
        BlockState have = level.getBlockState(current);
        boolean wantsAir = want.isAir();
        boolean occupied = !have.isAir() && !have.canBeReplaced()
                && !have.is(ModRegistry.SCAFFOLD.get())
                && !(have.getBlock() instanceof LiquidBlock);
        if (occupied) {
            // An unbreakable block is left standing and the cell counts as done.
            if (!WorkerActions.canBreakForTask(level, current)) { completeCell(); return Status.RUNNING; }
            if (digStep(worker)) {
                // Only a clean clear to air brings down the rest of the tree.
                if (wantsAir && level.getBlockState(current).isAir()) fellTree(worker, level);
                // An air plan is done once broken. A block plan completes here only if the break
                // left something behind; if it left air, the cell stays current and is placed on a
                // later tick.
                if (wantsAir || !level.getBlockState(current).isAir()) completeCell();
            }
            return Status.RUNNING;
        }
        if (wantsAir) {
            // A cell that is free but not air holds something replaceable, scaffold or fluid. It
            // is set straight to air without digging.
            if (!have.isAir()) level.setBlock(current, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            completeCell();
            return Status.RUNNING;
        }
        CommandTableBlockEntity table = worker.table(level);
        if (table == null) { failReason = "no Command Table"; return Status.FAILED; }
        // A solid block would seal whoever stands in the cell: wait for them to move.
        if (want.canOcclude() && blocked(level)) {
            if (++waitTicks > OCCUPANT_WAIT_TICKS) deferCell(worker);
            return Status.RUNNING;
        }
        if (!WorkerActions.mayPlace(worker, current)) { completeCell(); return Status.RUNNING; }
        // Pay with the first cost option in stock, otherwise with any that can be crafted.
        var options = com.prisato.blueprint.Blueprint.costOptions(want);
        int count = com.prisato.blueprint.Blueprint.costCount(want);
        Item paid = null;
        // The first pass takes only what is already in stock, so nothing is crafted while another
        // option could be paid outright.
        for (Item o : options) if (table.useMaterials(o, count)) { paid = o; break; }
        for (Item o : options) {
            // The second pass may craft, and it runs only when the first paid nothing.
            if (paid == null && pay(level, table, o, count)) paid = o;
        }
        // A state with no cost options is placed free. A shortage names only the first option.
        if (!options.isEmpty() && paid == null) return outOfMaterials(level, worker, options.get(0), count, table);
        level.setBlock(current, want, PLACE_FLAGS);
        level.playSound(null, current, want.getSoundType().getPlaceSound(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        completeCell();
        cooldown = 1; // one swing per block
        return Status.RUNNING;
    }

    /** Fells the rest of the tree the cleared cell belonged to, with its non-persistent leaves. */
    private void fellTree(WorkerEntity worker, ServerLevel level) {
        var tree = task.tree(current);
        if (tree == null) return;
        // Drops are rolled as if cut with the best tool for a log.
        var axe = WorkerTools.best(net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState(),
                worker.toolTier());
        var air = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        // Leaves connected through leaves, up to four steps from the logs, come down too.
        var queue = new java.util.ArrayDeque<BlockPos>();
        var distance = new java.util.HashMap<BlockPos, Integer>();
        for (BlockPos log : tree) {
            // Every tree cell seeds the leaf search at distance 0, whether it is broken or not.
            queue.add(log); distance.put(log, 0);
            BlockState s = level.getBlockState(log);
            // Only log blocks the worker may break are taken; the others stay.
            if (s.is(BlockTags.LOGS) && WorkerActions.mayBreak(worker, log)) {
                worker.collectLoot(net.minecraft.world.level.block.Block.getDrops(s, level, log, null, worker, axe), log);
                level.levelEvent(2001, log, net.minecraft.world.level.block.Block.getId(s));
                level.setBlock(log, air, 3);
            }
        }
        var leaves = new ArrayList<BlockPos>();
        // Leaves are capped at 700. The cap is checked per popped cell, so one pop can take the
        // count a few past it.
        while (!queue.isEmpty() && leaves.size() < 700) {
            BlockPos at = queue.poll();
            int d = distance.get(at);
            // Cells at 4 steps are kept but not expanded, so leaves reach at most 4 steps out.
            if (d >= 4) continue;
            for (Direction dir : Direction.values()) {
                BlockPos n = at.relative(dir);
                // The distance map doubles as the visited set.
                if (distance.containsKey(n)) continue;
                BlockState ns = level.getBlockState(n);
                if (!ns.is(BlockTags.LEAVES)) continue;
                // Persistent (placed) leaves stay.
                if (ns.hasProperty(net.minecraft.world.level.block.LeavesBlock.PERSISTENT)
                        && ns.getValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT)) continue;
                distance.put(n, d + 1);
                leaves.add(n);
                queue.add(n);
            }
        }
        for (BlockPos leaf : leaves) {
            BlockState s = level.getBlockState(leaf);
            if (s.is(BlockTags.LEAVES)) {
                worker.collectLoot(net.minecraft.world.level.block.Block.getDrops(s, level, leaf, null, worker, axe), leaf);
                // Flag 2 only sends the change to clients, without neighbour updates.
                level.setBlock(leaf, air, 2);
            }
        }
        level.playSound(null, current, net.minecraft.sounds.SoundEvents.WOOD_BREAK,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.4f, 0.8f);
    }

    /**
     * Turn a FARM cell by what it needs: fill a water column, clear overgrowth,
     * till dirt, or plant bare farmland from the Command Table — one kind of
     * work per swing.
     */
    private Status farm(WorkerEntity worker) {
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        CommandTableBlockEntity table = worker.table(level);
        if (table == null) { failReason = "no Command Table"; return Status.FAILED; }
        BlockState ground = level.getBlockState(current);
        BlockPos abovePos = current.above();
        BlockState above = level.getBlockState(abovePos);
        // Protection is re-checked at the spot.
        if (!WorkerActions.mayPlace(worker, current)) { completeCell(); return Status.RUNNING; }
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (task.isWaterColumn(current.getX(), current.getZ())) {
            WorkerTools.show(worker, new ItemStack(net.minecraft.world.item.Items.WATER_BUCKET));
            // needsWork has already limited water columns to ground cells, so only those get
            // water.
            level.setBlock(current, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
            level.playSound(null, current, net.minecraft.sounds.SoundEvents.BUCKET_EMPTY,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            completeCell();
            cooldown = 4;
            return Status.RUNNING;
        }
        // Headroom work comes first: farmland needs a clear cell above to grow under.
        if (!above.isAir() && clearable(above)) {
            // A clear that fails gives the cell up as done.
            if (!WorkerActions.finishBreak(worker, abovePos)) completeCell();
            cooldown = 3;
            return Status.RUNNING;
        }
        if (tillable(ground)) {
            WorkerTools.show(worker, new ItemStack(worker.toolTier()
                    == com.prisato.util.ToolTier.NETHERITE
                    ? net.minecraft.world.item.Items.NETHERITE_HOE
                    : net.minecraft.world.item.Items.DIAMOND_HOE));
            level.setBlock(current, net.minecraft.world.level.block.Blocks.FARMLAND.defaultBlockState(), 3);
            level.playSound(null, current, net.minecraft.sounds.SoundEvents.HOE_TILL,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            // The cell stays current; the planting step runs on a later tick.
            cooldown = 4;
            return Status.RUNNING;
        }
        // Plants only into empty air. A cell that already has a crop falls through to done.
        if (ground.is(net.minecraft.world.level.block.Blocks.FARMLAND) && above.isAir()
                && task.item() instanceof net.minecraft.world.item.BlockItem seed) {
            if (!pay(level, table, seed,1))
                return outOfMaterials(level, worker, seed.getDescription().getString());
            level.setBlock(abovePos, seed.getBlock().defaultBlockState(), 3);
            level.playSound(null, abovePos, net.minecraft.sounds.SoundEvents.CROP_PLANTED,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            completeCell();
            cooldown = 3;
            return Status.RUNNING;
        }
        completeCell(); // nothing left to turn (planted crops count too)
        return Status.RUNNING;
    }

    /** Lay a chest from the Command Table and book it for deposits. */
    private Status storage(WorkerEntity worker) {
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        CommandTableBlockEntity table = worker.table(level);
        if (table == null) { failReason = "no Command Table"; return Status.FAILED; }
        // failReason is set, but the order keeps RUNNING and later cells hit the same limit.
        if (!table.canAddStorage()) { // limit reached: the cell counts as done
            failReason = "storage limit reached";
            completeCell();
            return Status.RUNNING;
        }
        if (!WorkerActions.mayPlace(worker, current)) { completeCell(); return Status.RUNNING; }
        // Wait for anyone standing in the cell to move, like build.
        if (blocked(level)) {
            if (++waitTicks > OCCUPANT_WAIT_TICKS) deferCell(worker);
            return Status.RUNNING;
        }
        if (!pay(level, table, net.minecraft.world.item.Items.CHEST,1))
            return outOfMaterials(level, worker, "chests");
        // The chest's front faces back toward the worker.
        var chest = net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState()
                .setValue(net.minecraft.world.level.block.ChestBlock.FACING,
                        worker.getDirection().getOpposite());
        level.setBlock(current, chest, 3);
        table.registerStorage(current);
        level.playSound(null, current, chest.getSoundType().getPlaceSound(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        completeCell();
        cooldown = 4;
        return Status.RUNNING;
    }

    /** Fill one cell with water or lava, or drain one, by bucket. */
    private Status fluid(WorkerEntity worker) {
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        AreaTask.Fluid kind = task.fluid();
        BlockState s = level.getBlockState(current);
        // Draining needs break permission; filling needs place permission.
        boolean allowed = kind == AreaTask.Fluid.DRAIN
                ? WorkerActions.mayBreak(worker, current)
                : WorkerActions.mayPlace(worker, current);
        if (!allowed) { completeCell(); return Status.RUNNING; }
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        switch (kind) {
            case WATER -> {
                WorkerTools.show(worker, new ItemStack(net.minecraft.world.item.Items.WATER_BUCKET));
                level.setBlock(current, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
                level.playSound(null, current, net.minecraft.sounds.SoundEvents.BUCKET_EMPTY,
                        net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            }
            case LAVA -> {
                WorkerTools.show(worker, new ItemStack(net.minecraft.world.item.Items.LAVA_BUCKET));
                level.setBlock(current, net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState(), 3);
                level.playSound(null, current, net.minecraft.sounds.SoundEvents.BUCKET_EMPTY_LAVA,
                        net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            }
            case DRAIN -> {
                WorkerTools.show(worker, new ItemStack(net.minecraft.world.item.Items.BUCKET));
                // A cell that lost its fluid since the check just completes.
                if (!s.getFluidState().isEmpty()) {
                    // A waterlogged block keeps its block and loses only the water; anything else
                    // becomes air.
                    if (s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED)) {
                        level.setBlock(current, s.setValue(
                                net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED, false), 3);
                    } else {
                        level.setBlock(current, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
                    }
                    level.playSound(null, current, net.minecraft.sounds.SoundEvents.BUCKET_FILL,
                            net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
                }
            }
        }
        completeCell();
        cooldown = 2;
        return Status.RUNNING;
    }


    private Status harvest(WorkerEntity worker) {
        if (!(worker.level() instanceof ServerLevel level)) return Status.RUNNING;
        BlockState s = level.getBlockState(current);
        // Checked again here: a crop no longer ripe or not breakable completes without a swing.
        if (!isRipe(level, current) || !WorkerActions.mayBreak(worker, current)) {
            completeCell();
            return Status.RUNNING;
        }
        var hoe = WorkerTools.hoe(worker.toolTier());
        WorkerTools.show(worker, hoe);
        worker.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        // Loot is rolled with the worker's hoe.
        var drops = new ArrayList<ItemStack>(net.minecraft.world.level.block.Block.getDrops(s, level, current, null, worker, hoe));
        boolean replant = false;
        if (task.replant()
                && (s.getBlock() instanceof net.minecraft.world.level.block.CropBlock
                    || s.getBlock() instanceof net.minecraft.world.level.block.NetherWartBlock)) {
            // Replanting keeps one seed back from the drops.
            var seed = s.getBlock().asItem();
            for (ItemStack d : drops) {
                // One seed is taken from the first stack holding it. With no seed in the drops,
                // the cell is left as air.
                if (!d.isEmpty() && d.is(seed)) { d.shrink(1); replant = true; break; }
            }
        }
        worker.collectLoot(drops, current);
        level.levelEvent(2001, current, net.minecraft.world.level.block.Block.getId(s));
        // Replanted at the block's default state, which for crops is age 0.
        level.setBlock(current, replant ? s.getBlock().defaultBlockState()
                : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        completeCell();
        cooldown = 3;
        return Status.RUNNING;
    }
}
