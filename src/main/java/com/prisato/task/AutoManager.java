package com.prisato.task;

import com.prisato.Config;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.craft.AutoCraft;
import com.prisato.entity.WorkerActions;
import com.prisato.entity.order.WorkPartOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

/**
 * Drives the automatic zones. Each enabled zone keeps one background job (priority 1, so the
 * player's own jobs come first) and makes the next one when it ends; a mine also sends a torch
 * patrol through its tunnels now and then.
 */
public final class AutoManager {

    /** Ticks between two looks at a zone that has no live job. */
    private static final long PERIOD = 100;
    /** Ticks between two torch patrols of a mine. */
    private static final long TORCH_PERIOD = 400;
    /** Background jobs rank behind the player's own. */
    private static final int PRIORITY = 1;
    /** Distance (blocks) between saplings in a forest zone. */
    private static final int SAPLING_SPACING = 4;
    /** Walkway cells closer (squared) than this to a torch count as lit. */
    private static final int TORCH_SPACING_SQ = 64;
    /** Longest decline, in steps of one block down. */
    private static final int MAX_DECLINE = 200;
    /** Planks count as plenty from a full stack on; below that, floors are stone. */
    private static final int PLENTY = 64;

    private static final Direction[] HORIZONTAL = { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };

    private AutoManager() {}

    public static void tick(ServerLevel level, CommandTableBlockEntity table, long now) {
        if (!Config.ALLOW_AUTOMATION.get() || table.workPaused()) return;
        for (AutoZone zone : table.zones()) {
            if (!zone.enabled()) {
                table.tasks().cancel(zone.sideTaskId()); // the main job was cancelled by the toggle
                continue;
            }
            if (!level.hasChunksAt(zone.min(), zone.max())) continue; // never load a chunk for a zone
            AreaTask job = table.tasks().get(zone.taskId());
            if (job != null && job.type() == AreaTask.Type.FARM && !table.hasMaterials(job.item(), 1)) {
                job.cancel(); // out of seed: let the harvest (which keeps seed back) run instead
            }
            if (job != null && job.corridor() != null) descend(level, job.corridor());
            if (live(table, zone.taskId())) continue;
            // Torches go up between two mine jobs, so that no dig job ever holds a torch cell.
            if (zone.kind() == AutoZone.Kind.MINE && now >= zone.nextTorch() && !live(table, zone.sideTaskId())) {
                torches(level, table, zone, now);
            }
            if (now < zone.nextRun()) continue;
            zone.setNextRun(now + PERIOD);
            int id = table.tasks().nextId();
            AreaTask task = switch (zone.kind()) {
                case FARM -> farm(level, table, zone, id);
                case FOREST -> forest(level, table, zone, id);
                case MINE -> mine(level, table, zone, id);
            };
            if (start(level, table, task)) zone.setTaskId(id);
        }
    }

    private static boolean live(CommandTableBlockEntity table, int id) {
        AreaTask task = table.tasks().get(id);
        return task != null && !task.isComplete();
    }

    private static boolean hasWork(ServerLevel level, AreaTask task) {
        WorkPartOrder probe = WorkPartOrder.probe(task);
        return task.anyMatching(p -> level.hasChunkAt(p) && probe.needsWorkAt(level, p));
    }

    /**
     * A worker sent to a stand one step down a decline stops on the step above it (it has
     * arrived), so a dug step with its floor takes over from the one above: that one leaves the
     * corridor, and workers go down to the lowest dug step.
     */
    private static void descend(ServerLevel level, Set<BlockPos> corridor) {
        List<BlockPos> above = new ArrayList<>();
        BlockPos prev = null;
        for (BlockPos c : corridor) {
            if (prev != null && c.getY() == prev.getY() - 1
                    && Math.abs(c.getX() - prev.getX()) + Math.abs(c.getZ() - prev.getZ()) == 1
                    && level.getBlockState(c).isAir() && WorkerActions.hasFloor(level, c.below())) above.add(prev);
            prev = c;
        }
        corridor.removeAll(above);
    }

    /** Puts a job with something to do on the board, behind the player's jobs. */
    private static boolean start(ServerLevel level, CommandTableBlockEntity table, AreaTask task) {
        if (task == null || !hasWork(level, task)) return false;
        task.setPriority(PRIORITY);
        table.tasks().add(task);
        return true;
    }

    // ---- farm and forest ----

    /** Harvest what is ripe (replanting); when nothing is, till, water and plant the zone's crop. */
    private static AreaTask farm(ServerLevel level, CommandTableBlockEntity table, AutoZone zone, int id) {
        // The zone is the ground layer; the crops stand on top of it.
        AreaTask harvest = AreaTask.box(id, AreaTask.Type.HARVEST, AreaTask.Shape.SQUARES, null, true,
                zone.min().above(), zone.max().above());
        if (hasWork(level, harvest) || zone.crop() == null || !table.hasMaterials(zone.crop(), 1)) return harvest;
        return AreaTask.box(id, AreaTask.Type.FARM, AreaTask.Shape.SQUARES, zone.crop(), false, zone.min(), zone.max());
    }

    /** Fell every tree in the zone; when none is left, plant saplings from the storage on a grid. */
    private static AreaTask forest(ServerLevel level, CommandTableBlockEntity table, AutoZone zone, int id) {
        List<Set<BlockPos>> trees = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(zone.min(), zone.max().above())) {
            if (seen.contains(p) || !level.getBlockState(p).is(BlockTags.LOGS)) continue;
            Set<BlockPos> tree = TreeScanner.find(level, p.immutable());
            seen.add(p.immutable());
            seen.addAll(tree);
            if (!tree.isEmpty()) trees.add(tree);
        }
        if (!trees.isEmpty()) return AreaTask.trees(id, "forest", trees);

        BlockItem sapling = mostStocked(table, ItemTags.SAPLINGS);
        if (sapling == null && table.freeMaterials()) sapling = (BlockItem) Items.OAK_SAPLING;
        if (sapling == null) return null;
        int left = table.freeMaterials() ? Integer.MAX_VALUE : table.count(sapling);
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        BlockPos min = zone.min(), max = zone.max();
        for (int x = min.getX(); x <= max.getX(); x += SAPLING_SPACING) {
            for (int z = min.getZ(); z <= max.getZ() && plan.size() < left; z += SAPLING_SPACING) {
                // The topmost solid block of the column: a sapling goes on it when it is earth.
                for (int y = max.getY() + 1; y >= min.getY(); y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.isAir() || (s.canBeReplaced() && s.getFluidState().isEmpty())) continue;
                    BlockState up = level.getBlockState(p.above());
                    if (s.is(BlockTags.DIRT) && up.canBeReplaced() && up.getFluidState().isEmpty()) {
                        plan.put(p.above(), sapling.getBlock().defaultBlockState());
                    }
                    break;
                }
            }
        }
        return plan.isEmpty() ? null : AreaTask.blueprint(id, "saplings", plan);
    }

    /** The block item of a tag that the storage holds most of, or null. */
    private static BlockItem mostStocked(CommandTableBlockEntity table, TagKey<Item> tag) {
        BlockItem best = null;
        for (Map.Entry<Item, Integer> e : table.totals().entrySet()) {
            if (e.getKey() instanceof BlockItem item && item.getDefaultInstance().is(tag)
                    && (best == null || e.getValue() > table.count(best))) best = item;
        }
        return best;
    }

    // ---- mine ----

    /** A mine at the zone's richest level; when that level is worked out, the next richest one. */
    private static AreaTask mine(ServerLevel level, CommandTableBlockEntity table, AutoZone zone, int id) {
        if (zone.dir() < 0) zone.setDir(heading(zone, table.getBlockPos()).ordinal());
        AreaTask task = zone.mineY() == Integer.MIN_VALUE ? null : plan(level, table, zone, id);
        if (task == null || !hasWork(level, task)) {
            int next = richest(level, zone, zone.mineY());
            if (next == Integer.MIN_VALUE) return null;
            zone.setMineY(next);
            task = plan(level, table, zone, id);
        }
        table.setChanged(); // dir and mineY are saved with the table
        return task;
    }

    /** The way a mine heads into its zone: away from the table, from the side nearest to it. */
    private static Direction heading(AutoZone zone, BlockPos table) {
        BlockPos min = zone.min(), max = zone.max();
        Direction d = Direction.EAST;
        int gap = min.getX() - table.getX();
        if (table.getX() - max.getX() > gap) { gap = table.getX() - max.getX(); d = Direction.WEST; }
        if (min.getZ() - table.getZ() > gap) { gap = min.getZ() - table.getZ(); d = Direction.SOUTH; }
        if (table.getZ() - max.getZ() > gap) d = Direction.NORTH;
        return d;
    }

    /** The tunnel level with the most ore in reach (one below to three above), skipping the three
     *  levels either side of {@code skip}; Integer.MIN_VALUE when there is none. */
    private static int richest(ServerLevel level, AutoZone zone, int skip) {
        BlockPos min = zone.min(), max = zone.max();
        Map<Integer, Integer> layers = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(p).is(Tags.Blocks.ORES)) layers.merge(p.getY(), 1, Integer::sum);
        }
        int best = Integer.MIN_VALUE, most = 0;
        for (int y = Math.max(min.getY(), max.getY() - 1); y >= min.getY(); y--) {
            if (!level.isInWorldBounds(new BlockPos(min.getX(), y - 1, min.getZ()))
                    || (skip != Integer.MIN_VALUE && Math.abs(y - skip) <= 3)) continue;
            int ores = 0;
            for (int dy = -1; dy <= 3; dy++) ores += layers.getOrDefault(y + dy, 0);
            if (ores > most) { most = ores; best = y; } // ties: the higher level, the shorter decline
        }
        return best;
    }

    /** Along {@code d}, how far {@code p} lies from {@code from}. */
    private static int along(Direction d, BlockPos from, BlockPos p) {
        return (p.getX() - from.getX()) * d.getStepX() + (p.getZ() - from.getZ()) * d.getStepZ();
    }

    /** Whether a worker standing at {@code stand} in a tunnel can reach {@code cell}. */
    private static boolean reach(BlockPos stand, BlockPos cell) {
        int dy = cell.getY() - stand.getY();
        return Math.abs(cell.getX() - stand.getX()) <= 2 && Math.abs(cell.getZ() - stand.getZ()) <= 2 && dy >= -1 && dy <= 3;
    }

    /**
     * Plans the mine at {@code zone.mineY()}: a decline from the surface on the table's side, one
     * block down per step, to the zone's near side; a main tunnel through the middle of the zone;
     * tunnels to the ore (style 0: one to each vein; style 1: branches every third block on both
     * sides, only where there is ore); then every ore within reach of the tunnels.
     */
    private static AreaTask plan(ServerLevel level, CommandTableBlockEntity table, AutoZone zone, int id) {
        Direction d = Direction.values()[zone.dir()];
        Direction side = d.getClockWise();
        BlockPos min = zone.min(), max = zone.max();
        int y = zone.mineY();
        BlockPos start = new BlockPos(
                d.getStepX() > 0 ? min.getX() : d.getStepX() < 0 ? max.getX() : (min.getX() + max.getX()) / 2, y,
                d.getStepZ() > 0 ? min.getZ() : d.getStepZ() < 0 ? max.getZ() : (min.getZ() + max.getZ()) / 2);
        BlockItem planks = mostStocked(table, ItemTags.PLANKS);
        Mine m = new Mine(level, planks != null && table.count(planks) >= PLENTY
                ? planks.getBlock().defaultBlockState() : Blocks.STONE.defaultBlockState());
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(min.getX(), Math.max(min.getY(), y - 1), min.getZ()),
                new BlockPos(max.getX(), Math.min(max.getY(), y + 3), max.getZ()))) {
            if (level.getBlockState(p).is(Tags.Blocks.ORES)) m.ores.add(p.immutable());
        }

        // The decline, traced back up toward the table until it comes out at the surface.
        List<BlockPos> decline = new ArrayList<>();
        for (BlockPos p = start.relative(d.getOpposite()).above(); ; p = p.relative(d.getOpposite()).above()) {
            if (decline.size() >= MAX_DECLINE || !level.hasChunkAt(p)) return null;
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ());
            if (p.getY() >= surface) {
                m.corridor.add(new BlockPos(p.getX(), surface, p.getZ())); // the way in
                break;
            }
            decline.add(0, p);
        }
        // Three high, so that the steps can be climbed; the main tunnel's first cell too.
        for (BlockPos f : decline) if (!m.step(f, 3)) return null;
        List<BlockPos> main = new ArrayList<>();
        int length = Math.max(along(d, start, min), along(d, start, max)) + 1;
        for (int i = 0; i < length && m.step(start.relative(d, i), i == 0 ? 3 : 2); i++) main.add(start.relative(d, i));
        if (main.isEmpty()) return null;

        if (zone.style() == 1) {
            // Strip mine: every third block, a branch each way as far as there is ore beside it.
            for (int i = 3; i < main.size(); i += 3) {
                for (Direction way : new Direction[]{ side, side.getOpposite() }) {
                    int width = Math.max(along(way, start, min), along(way, start, max)), end = 0;
                    for (int j = 1; j <= width; j++) if (m.oreNear(main.get(i).relative(way, j))) end = j;
                    m.branch(main.get(i), way, end);
                }
            }
        } else {
            // Nearest ore first: one tunnel reaches the rest of its vein.
            List<BlockPos> targets = new ArrayList<>(m.ores);
            targets.sort((a, b) -> Math.abs(along(side, start, a)) - Math.abs(along(side, start, b)));
            for (BlockPos ore : targets) {
                int i = along(d, start, ore), across = along(side, start, ore);
                if (i >= main.size() || m.corridor.stream().anyMatch(c -> reach(c, ore))) continue;
                m.branch(main.get(i), across > 0 ? side : side.getOpposite(), Math.abs(across) - 1);
            }
        }

        // Every ore within reach of a tunnel, top-down (the column order), after that tunnel cell.
        List<BlockPos> ores = new ArrayList<>(m.ores);
        ores.sort((a, b) -> b.getY() - a.getY());
        for (BlockPos ore : ores) {
            if (m.plan.containsKey(ore) || m.corridor.contains(ore.above()) || m.touchesFluid(ore)) continue;
            for (Map.Entry<BlockPos, BlockPos> e : m.stepEnd.entrySet()) {
                if (!reach(e.getKey(), ore)) continue;
                m.last = e.getValue();
                m.add(ore, Blocks.AIR.defaultBlockState());
                break;
            }
        }
        zone.setWalkway(new LinkedHashSet<>(m.corridor)); // the task's corridor shrinks as the decline goes down
        return AreaTask.mine(id, "mine", m.plan, m.after, m.corridor);
    }

    /**
     * A mine plan being laid out: each cell's target (air = dig, a block = floor or seal), the cell
     * each one waits for, and the walkway (the tunnel floor cells workers may stand in).
     */
    private static final class Mine {
        final ServerLevel level;
        final BlockState floor;
        final Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        final Map<BlockPos, BlockPos> after = new HashMap<>();
        final Set<BlockPos> corridor = new LinkedHashSet<>();
        /** Walkway cell → the last cell of its step: work beyond it waits for that. */
        final Map<BlockPos, BlockPos> stepEnd = new LinkedHashMap<>();
        final Set<BlockPos> ores = new HashSet<>();
        BlockPos last;

        Mine(ServerLevel level, BlockState floor) {
            this.level = level;
            this.floor = floor;
        }

        /** Plans a cell after the previous one. A cell right above a planned one is left out: the
         *  lower one waits for it (top-down), so it would wait for itself. */
        void add(BlockPos p, BlockState target) {
            if (!plan.containsKey(p)) {
                if (plan.containsKey(p.below())) return;
                plan.put(p, target);
                if (last != null) after.put(p, last);
            }
            last = p;
        }

        boolean fluid(BlockPos p) {
            return !level.getBlockState(p).getFluidState().isEmpty();
        }

        boolean touchesFluid(BlockPos p) {
            for (Direction d : Direction.values()) if (fluid(p.relative(d))) return true;
            return false;
        }

        /** Where a tunnel has to stop: water or lava, or a block a task may not break. */
        boolean blocked(BlockPos p) {
            if (!level.hasChunkAt(p) || !level.isInWorldBounds(p.below()) || fluid(p)) return true;
            return !level.getBlockState(p).isAir() && !WorkerActions.canBreakForTask(level, p);
        }

        boolean oreNear(BlockPos stand) {
            for (BlockPos ore : ores) if (reach(stand, ore)) return true;
            return false;
        }

        /**
         * One tunnel cell {@code h} high with its feet at {@code f}: water and lava around it sealed
         * first, an ore right above it, the cells top-down, then a floor where it crosses a cave.
         * False where the way is blocked.
         */
        boolean step(BlockPos f, int h) {
            for (int i = 0; i < h; i++) if (blocked(f.above(i))) return false;
            BlockState under = level.getBlockState(f.below());
            boolean hole = under.isAir() || under.canBeReplaced() || fluid(f.below());
            if (hole && h == 3) return false; // out of reach from the step above: a decline needs ground
            BlockPos top = f.above(h - 1);
            List<BlockPos> around = new ArrayList<>(List.of(top.above()));
            for (int i = h - 1; i >= 0; i--) for (Direction d : HORIZONTAL) around.add(f.above(i).relative(d));
            for (BlockPos p : around) if (fluid(p)) add(p, Blocks.STONE.defaultBlockState());
            if (ores.contains(top.above()) && !touchesFluid(top.above())) add(top.above(), Blocks.AIR.defaultBlockState());
            for (int i = h - 1; i >= 0; i--) {
                if (!WorkerActions.passable(level, f.above(i))) add(f.above(i), Blocks.AIR.defaultBlockState()); // open already (a torch)
            }
            if (hole) add(f.below(), fluid(f.below()) ? Blocks.STONE.defaultBlockState() : floor);
            corridor.add(f);
            stepEnd.put(f, last);
            return true;
        }

        /** A side tunnel of {@code length} cells from main tunnel cell {@code from}. */
        void branch(BlockPos from, Direction way, int length) {
            last = stepEnd.get(from);
            for (int j = 1; j <= length; j++) if (!step(from.relative(way, j), 2)) return;
        }
    }

    // ---- torches ----

    /** The torch patrol: a wall torch in every dug walkway cell with no torch a few blocks around. */
    private static void torches(ServerLevel level, CommandTableBlockEntity table, AutoZone zone, long now) {
        zone.setNextTorch(now + TORCH_PERIOD);
        int left = table.freeMaterials() ? Integer.MAX_VALUE : table.count(Items.TORCH);
        if (left == 0 && Config.AUTO_CRAFT.get()
                && AutoCraft.canCover(level, table.totals(), Map.of(Items.TORCH, 4))) left = 4;
        List<BlockPos> lit = new ArrayList<>();
        for (BlockPos c : zone.walkway()) {
            BlockState head = level.getBlockState(c.above());
            if (head.is(Blocks.WALL_TORCH) || head.is(Blocks.TORCH)) lit.add(c);
        }
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        for (BlockPos c : zone.walkway()) {
            if (plan.size() >= left) break;
            if (!level.hasChunkAt(c) || !level.getBlockState(c).isAir() || !level.getBlockState(c.above()).isAir()
                    || !WorkerActions.hasFloor(level, c.below())
                    || lit.stream().anyMatch(t -> t.distSqr(c) < TORCH_SPACING_SQ)) continue;
            for (Direction wall : HORIZONTAL) {
                BlockPos w = c.above().relative(wall);
                if (!level.getBlockState(w).isFaceSturdy(level, w, wall.getOpposite())) continue;
                plan.put(c.above(), Blocks.WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, wall.getOpposite()));
                lit.add(c);
                break;
            }
        }
        if (plan.isEmpty()) return;
        AreaTask task = AreaTask.mine(table.tasks().nextId(), "torches", plan, Map.of(), zone.walkway());
        if (start(level, table, task)) zone.setSideTaskId(task.id());
    }
}
