package com.prisato.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * One area order: a region (box, fluid area, blueprint, mine or tree set) worked as a SINGLE order
 * instead of one order per cell. Cells are grouped into stages; workers claim small connected parts
 * of the current stage via {@link #nextPart} and report each cell via {@link #finish}.
 *
 * <p>BLUEPRINT orders store a per-cell block target ({@link #planned}); other orders leave it null
 * and are driven by their type, shape and {@code item}.
 */
public class AreaTask {

    public enum Type { DIG, BUILD, BLUEPRINT, FARM, FLUID, HARVEST, STORAGE }
    public enum Fluid { WATER, LAVA, DRAIN }
    public enum Shape { SQUARES, WALLS }

    private final int id;
    private final Type type;
    private final Shape shape;
    private final Item item;        // BUILD: block placed on every included cell; else usually null
    private final boolean treesOnly;
    private final Fluid fluid;      // FLUID orders only
    /** BLUEPRINT only: exact per-cell block target; null for ordinary orders. */
    private final Map<BlockPos, BlockState> plan;
    /** Tree orders: base log cell → the full log set of its tree; null otherwise. */
    private final Map<BlockPos, java.util.Set<BlockPos>> felling;
    /** Optional ordering: cell → the cell that must be finished before it. */
    private final Map<BlockPos, BlockPos> after;
    /** Mine orders: all plan cells (digs and fills) share one top-down stage. */
    private final boolean mixed;

    private final String label;
    private final BlockPos min;
    private final BlockPos max;
    /** FARM orders: columns (x/z) that carry a water source. Empty for every other order. */
    private final Set<Long> waterColumns = new HashSet<>();

    // --- cell pools (per build layer) ----------------------------------------------------------

    /** One layer of a build: the pool of unclaimed cells plus the not-yet-done count. */
    private static final class Stage {
        final boolean topDown;
        final java.util.LinkedHashSet<BlockPos> ready = new java.util.LinkedHashSet<>();
        /** cell → how many cells of the same stage must finish before it becomes ready. */
        final Map<BlockPos, Integer> unmet = new HashMap<>();
        final Map<BlockPos, List<BlockPos>> dependents = new HashMap<>();
        int open;
        Stage(boolean topDown) { this.topDown = topDown; }

        /** The neighbour that sits BELOW for a bottom-up build, ABOVE for a demolition. */
        BlockPos before(BlockPos p) {
            return topDown ? p.above() : p.below();
        }
    }

    /** Adds cells to a stage; each cell waits on its column predecessor and its ordering
     *  predecessor when those belong to the same stage, else it is ready at once. */
    private void register(Stage st, Collection<BlockPos> cells) {
        // Every cell is mapped to this stage before any dependency is wired. A predecessor that
        // comes later in the collection is then still recognised as same-stage. Each cell stays
        // counted in open until it is finished.
        for (BlockPos p : cells) {
            stageOf.put(p, st);
            st.open++;
        }
        for (BlockPos p : cells) {
            int needs = 0;
            BlockPos column = st.before(p);
            if (stageOf.get(column) == st) {
                st.dependents.computeIfAbsent(column, k -> new ArrayList<>()).add(p);
                needs++;
            }
            BlockPos other = after == null ? null : after.get(p);
            // An ordering predecessor that is also the column predecessor adds no second wait.
            // Predecessors outside this stage add no wait at all.
            if (other != null && !other.equals(column) && stageOf.get(other) == st) {
                st.dependents.computeIfAbsent(other, k -> new ArrayList<>()).add(p);
                needs++;
            }
            // A cycle in the ordering within one stage leaves its cells in unmet for good, so they
            // never become ready.
            if (needs > 0) {
                st.unmet.put(p, needs);
                continue;
            }
            st.ready.add(p);
        }
    }

    private final List<Stage> stages = new ArrayList<>();
    private final Map<BlockPos, Stage> stageOf = new HashMap<>();
    private final Map<BlockPos, Long> leases = new HashMap<>();
    /** Failures per cell — capped so one bad block doesn't respawn forever. */
    private final Map<BlockPos, Integer> failures = new HashMap<>();
    /** Deferrals per cell, capped by {@link #MAX_DEFERRALS}. */
    private final Map<BlockPos, Integer> deferrals = new HashMap<>();
    /** Cells in retry backoff: candidates for {@link #nextPart} only once this gametime passes. */
    private final Map<BlockPos, Long> notBefore = new HashMap<>();
    /** Per-cell deferral cap; past it the cell is skipped and counted done. */
    private static final int MAX_DEFERRALS = 24;
    /** Maximum number of cells in one claimed part. */
    private static final int MAX_PART_CELLS = 5;
    /** Horizontal radius in which held leases add a crowding penalty. */
    private static final int SPREAD_RADIUS = 4;
    /** Open cells a pick considers before the crowding score decides. */
    private static final int CANDIDATES = 16;
    /** Cells dropped after too many deferrals. */
    private int skipped;

    private int priority;

    /** Completion re-scans performed so far. */
    private int audits;

    /** Maximum completion re-scans per order. */
    private static final int MAX_AUDITS = 2;

    // --- reach-gated dispatch ------------------------------------------------------------------

    /** Extra cells associated with a mine order, kept apart from {@link #plan}. */
    private java.util.Set<BlockPos> corridor;
    /** Set for orders whose workers must be able to path to their cells; {@link #nextPart} then
     *  filters out cells the reachability test rejects. */
    private boolean reachGated;
    /** Cell → gametime until which it is known unreachable (re-tested only past this). */
    private final Map<BlockPos, Long> unreachable = new HashMap<>();
    /** Gametime the order first reported starved, or Long.MIN_VALUE when it is not starved. */
    private long starvedSince = Long.MIN_VALUE;

    private final int total;
    private int done;
    private boolean cancelled;

    private AreaTask(int id, Type type, Shape shape, Item item, boolean treesOnly, Fluid fluid,
                     Map<BlockPos, BlockState> plan, String label, BlockPos a, BlockPos b,
                     java.util.function.Predicate<BlockPos> needsClearing,
                     Map<BlockPos, java.util.Set<BlockPos>> felling,
                     Map<BlockPos, BlockPos> after,
                     boolean mixed) {
        this.mixed = mixed;
        this.felling = felling;
        this.after = after;
        this.id = id;
        this.type = type;
        this.shape = shape;
        this.item = item;
        this.treesOnly = treesOnly;
        this.fluid = fluid;
        this.plan = plan;
        this.label = label;
        // Flat orders span a single layer at the first corner's height.
        int ay = flat(type) ? a.getY() : Math.min(a.getY(), b.getY());
        int by = flat(type) ? a.getY() : Math.max(a.getY(), b.getY());
        this.min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(ay, by), Math.min(a.getZ(), b.getZ()));
        this.max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(ay, by), Math.max(a.getZ(), b.getZ()));
        // Needs min and max already set, and runs before populate.
        if (type == Type.FARM) computeWaterColumns();
        // populate may already raise done, for cells with nothing to clear, before total is
        // assigned.
        this.total = populate(needsClearing);
    }

    /** A plain box order between two corners. */
    public static AreaTask box(int id, Type type, Shape shape, Item item, boolean treesOnly,
                               BlockPos a, BlockPos b) {
        return new AreaTask(id, type, shape, item, treesOnly, null, null, "", a, b, null, null, null, false);
    }

    public static AreaTask fluid(int id, Fluid fluid, Shape shape, BlockPos a, BlockPos b) {
        // Labelled with the fluid's lowercase name.
        return new AreaTask(id, Type.FLUID, shape, null, false, fluid, null, fluid.name().toLowerCase(), a, b, null, null, null, false);
    }

    /** BLUEPRINT from a per-cell plan: non-air cells are built bottom-up; air cells are cleared
     *  top-down in an earlier stage. {@code needsClearing} says whether an air cell actually needs
     *  clearing; cells it rejects count as done from the start. */
    public static AreaTask blueprint(int id, String name, Map<BlockPos, BlockState> plan) {
        // Accepting every cell sends every air target to the clearing stage.
        return blueprint(id, name, plan, p -> true);
    }

    public static AreaTask blueprint(int id, String name, Map<BlockPos, BlockState> plan,
                                     java.util.function.Predicate<BlockPos> needsClearing) {
        BlockPos lo = null, hi = null;
        for (BlockPos p : plan.keySet()) {
            lo = lo == null ? p : new BlockPos(
                    Math.min(lo.getX(), p.getX()), Math.min(lo.getY(), p.getY()), Math.min(lo.getZ(), p.getZ()));
            hi = hi == null ? p : new BlockPos(
                    Math.max(hi.getX(), p.getX()), Math.max(hi.getY(), p.getY()), Math.max(hi.getZ(), p.getZ()));
        }
        // An empty plan gives a one-cell box at the origin. With no cells, total is 0 and the
        // order is complete at once.
        if (lo == null) lo = hi = BlockPos.ZERO;
        return new AreaTask(id, Type.BLUEPRINT, Shape.SQUARES, null, false, null, plan, name, lo, hi,
                needsClearing, null, null, false);
    }

    /** Blueprint with an ordering: cell → the cell that must be finished first, in addition to the
     *  plain column order. */
    public static AreaTask blueprint(int id, String name, Map<BlockPos, BlockState> plan, Map<BlockPos, BlockPos> after) {
        // Built only for its bounds. Its stages are discarded, and populate runs again with the
        // ordering.
        AreaTask base = blueprint(id, name, plan, p -> true);
        return new AreaTask(id, Type.BLUEPRINT, Shape.SQUARES, null, false, null, plan, name,
                base.min, base.max, p -> true, null, after, false);
    }

    /** A mixed mine blueprint: digs and fills in ONE top-down stage, ordered by {@code after},
     *  with a corridor and reach-gated dispatch. */
    public static AreaTask mine(int id, String name, Map<BlockPos, BlockState> plan,
                                Map<BlockPos, BlockPos> after, java.util.Set<BlockPos> corridor) {
        BlockPos lo = null, hi = null;
        for (BlockPos p : plan.keySet()) {
            lo = lo == null ? p : new BlockPos(
                    Math.min(lo.getX(), p.getX()), Math.min(lo.getY(), p.getY()), Math.min(lo.getZ(), p.getZ()));
            hi = hi == null ? p : new BlockPos(
                    Math.max(hi.getX(), p.getX()), Math.max(hi.getY(), p.getY()), Math.max(hi.getZ(), p.getZ()));
        }
        if (lo == null) lo = hi = BlockPos.ZERO;
        // needsClearing is null here. Mixed population never consults it, so every plan cell, air
        // or not, is open work.
        AreaTask task = new AreaTask(id, Type.BLUEPRINT, Shape.SQUARES, null, false, null, plan, name, lo, hi, null, null, after, true);
        task.corridor = corridor;
        task.reachGated = true;
        return task;
    }

    /** The corridor cells of a mine order, or null for other orders. */
    public java.util.Set<BlockPos> corridor() { return corridor; }

    /** Tree orders: the plan holds each tree's lowest logs as air targets, and the full log set per
     *  tree is kept separately (see {@link #tree}). */
    public static AreaTask trees(int id, String name, List<java.util.Set<BlockPos>> trees) {
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        Map<BlockPos, java.util.Set<BlockPos>> felling = new HashMap<>();
        BlockState air = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        for (java.util.Set<BlockPos> tree : trees) {
            // A tree with no logs keeps base at Integer.MAX_VALUE and contributes nothing.
            int base = Integer.MAX_VALUE;
            for (BlockPos log : tree) base = Math.min(base, log.getY());
            for (BlockPos log : tree) {
                // Every log on the lowest layer becomes a plan cell mapped to the same log set,
                // e.g. all four logs of a 2×2 trunk.
                if (log.getY() == base) {
                    plan.put(log, air);
                    felling.put(log, tree);
                }
            }
        }
        // Corners from the planned bounds.
        AreaTask bounds = blueprint(id, name, plan, p -> true);
        // The bounds order exists only for its corners and is then dropped.
        return new AreaTask(id, Type.BLUEPRINT, Shape.SQUARES, null, false, null, plan, name,
                bounds.min, bounds.max, p -> true, felling, null, false);
    }

    /** The full log set of the tree at a base cell, or null for non-tree orders. */
    public java.util.Set<BlockPos> tree(BlockPos cell) {
        return felling == null ? null : felling.get(cell);
    }

    /** Cells in a selection. A WALLS shape is only its one-thick frame on every layer; a flat
     *  order is one layer high. */
    public static int cellCount(Type type, Shape shape, BlockPos a, BlockPos b) {
        int sx = Math.abs(a.getX() - b.getX()) + 1;
        int sy = flat(type) ? 1 : Math.abs(a.getY() - b.getY()) + 1;
        int sz = Math.abs(a.getZ() - b.getZ()) + 1;
        // Example: a 5×5 footprint 3 high gives (25 − 9) × 3 = 48. With a side of 1 or 2 every
        // column lies on the frame, so the full product is returned, matching included.
        if (shape == Shape.WALLS && sx > 2 && sz > 2) {
            return (sx * sz - (sx - 2) * (sz - 2)) * sy;
        }
        return sx * sy * sz;
    }

    /** Orders that occupy a single layer: FARM, HARVEST and STORAGE. */
    private static boolean flat(Type type) {
        return type == Type.FARM || type == Type.HARVEST || type == Type.STORAGE;
    }

    /** Whether this order replants; same as {@link #treesOnly}. */
    public boolean replant() { return treesOnly; }

    /** Whether column (x, z) is included in this order's footprint. SQUARES = every column; WALLS =
     *  only the outer ring. */
    private boolean included(int x, int z) {
        if (shape == Shape.SQUARES) return true;
        return x == min.getX() || x == max.getX() || z == min.getZ() || z == max.getZ();
    }

    /** Pack an (x, z) column into one long for {@link #waterColumns}. */
    private static long column(int x, int z) {
        // The z half is masked to 32 bits so a negative z can't sign-extend over x. For example, x
        // = 1, z = −1 packs to 0x1_FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** Whether column (x, z) carries a water source. Always false for a non-farm order. */
    public boolean isWaterColumn(int x, int z) {
        return waterColumns.contains(column(x, z));
    }

    /** Mark the water grid: one source at the centre of each WATER_SPACING² tile, tiles laid out
     *  from the minimum corner. */
    private void computeWaterColumns() {
        int w = max.getX() - min.getX() + 1;
        int d = max.getZ() - min.getZ() + 1;
        // Example: a width of 20 gives tiles at offsets 0, 9 and 18, with widths 9, 9 and 2. The
        // sources land at x offsets 4, 13 and 18, since a partial tile's source sits at its own
        // centre.
        for (int tx = 0; tx * WATER_SPACING < w; tx++) {
            for (int tz = 0; tz * WATER_SPACING < d; tz++) {
                int tileW = Math.min(WATER_SPACING, w - tx * WATER_SPACING);
                int tileD = Math.min(WATER_SPACING, d - tz * WATER_SPACING);
                int x = min.getX() + tx * WATER_SPACING + (tileW - 1) / 2;
                int z = min.getZ() + tz * WATER_SPACING + (tileD - 1) / 2;
                waterColumns.add(column(x, z));
            }
        }
    }
    private static final int WATER_SPACING = 9;

    private record Candidate(BlockPos pos, double distance) {}

    /** Fill the stages from the footprint and return the total cell count. A {@link #mixed}
     *  blueprint is ONE top-down stage over all plan cells. */
    private int populate(java.util.function.Predicate<BlockPos> needsClearing) {
        int count = 0;
        // total is the plan size here, and nothing is counted done up front.
        if (type == Type.BLUEPRINT && mixed) {
            List<BlockPos> all = new ArrayList<>(plan.keySet());
            Stage st = new Stage(true);
            this.stages.add(st);
            register(st, all);
            return all.size();
        }
        if (type == Type.BLUEPRINT) {
            List<BlockPos> clear = new ArrayList<>();
            List<BlockPos> build = new ArrayList<>();
            for (Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
                count++;
                if (!e.getValue().isAir()) {
                    build.add(e.getKey());
                } else if (needsClearing != null && !needsClearing.test(e.getKey())) {
                    // Nothing to clear here: counted as done from the start.
                    done++;
                } else {
                    clear.add(e.getKey());
                }
            }
            // The clearing stage is added first. currentStage therefore hands out no build cell
            // until every clearing cell is finished.
            if (!clear.isEmpty()) {
                Stage st = new Stage(true);
                this.stages.add(st);
                register(st, clear);
            }
            if (!build.isEmpty()) {
                Stage st = new Stage(false);
                this.stages.add(st);
                register(st, build);
            }
        } else {
            // DIG and DRAIN work each column from the top down. Every other footprint order goes
            // bottom-up.
            boolean topDown = type == Type.DIG || (type == Type.FLUID && fluid == Fluid.DRAIN);
            List<BlockPos> cells = new ArrayList<>();
            for (int x = min.getX(); x <= max.getX(); x++)
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    if (!included(x, z)) continue;
                    for (int y = min.getY(); y <= max.getY(); y++) {
                        cells.add(new BlockPos(x, y, z));
                        count++;
                    }
                }
            // Because of the column links, only the bottom cell of each column (the top cell for
            // top-down) starts ready.
            Stage st = new Stage(topDown);
            this.stages.add(st);
            register(st, cells);
        }
        return count;
    }

    /** Open (ready or waiting) cells satisfying {@code predicate}. */
    public int countMatching(java.util.function.Predicate<BlockPos> predicate) {
        int n = 0;
        for (Stage st : stages) {
            // Leased cells sit in neither set, so claimed work is not counted.
            for (BlockPos pos : st.ready) if (predicate.test(pos)) n++;
            for (BlockPos pos : st.unmet.keySet()) if (predicate.test(pos)) n++;
        }
        return n;
    }

    /** Whether ANY open cell satisfies {@code predicate} — the early-out form of
     *  {@link #countMatching}. */
    public boolean anyMatching(java.util.function.Predicate<BlockPos> predicate) {
        for (Stage st : stages) {
            for (BlockPos pos : st.ready) if (predicate.test(pos)) return true;
            for (BlockPos pos : st.unmet.keySet()) if (predicate.test(pos)) return true;
        }
        return false;
    }

    public int id() { return id; }
    public Type type() { return type; }
    public Shape shape() { return shape; }
    /** The item a BUILD places (null when none was given). */
    public Item item() { return item; }
    public boolean treesOnly() { return treesOnly; }
    /** Which fluid a FLUID order handles (null for other types). */
    public Fluid fluid() { return fluid; }
    /** The blueprint's target block at {@code pos} (null for ordinary orders or unplanned cells). */
    public BlockState planned(BlockPos pos) { return plan == null ? null : plan.get(pos); }
    public String label() { return label; }
    public BlockPos min() { return min; }
    public BlockPos max() { return max; }
    public int total() { return total; }
    public int done() { return done; }
    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        cancelled = true;
        // done is left as is. isComplete reports true through cancelled, and later finish calls
        // are ignored because stageOf is empty.
        stages.clear();
        stageOf.clear();
        leases.clear();
        notBefore.clear();
        deferrals.clear();
    }

    public boolean isComplete() { return cancelled || done >= total; }

    /**
     * Clamped so late or extra finishes never push done past total.
     */
    public synchronized void markDone(int n) { this.done = Math.min(this.total, this.done + n); }

    /** The earliest layer still holding open (unclaimed or claimed-but-unfinished) cells. */
    private Stage currentStage() {
        // Stages are tried in creation order, so stages added by audit run only after the earlier
        // ones drain.
        for (Stage st : stages) if (st.open > 0) return st;
        return null;
    }

    /** Whether any open work remains, including cells currently being worked. */
    public boolean hasOpenWork() { return !cancelled && currentStage() != null; }

    public boolean hasParts(long now) {
        if (cancelled) return false;
        Stage st = currentStage();
        // now is not consulted. Ready cells still in backoff count, so nextPart can return null
        // while this returns true.
        return st != null && !st.ready.isEmpty();
    }

    private boolean available(BlockPos p, long now) {
        Long until = notBefore.get(p);
        return until == null || until <= now;
    }

    /** Claim the next part: a small connected cluster of the current stage's ready cells.
     *
     *  <p>Selection: the nearest cells to {@code from}, then the one minimising distance plus a
     *  crowding penalty from held leases. The part then grows breadth-first over horizontal
     *  neighbours, so its cells are connected. */
    public synchronized java.util.List<BlockPos> nextPart(Vec3 from, long now,
                                                          java.util.function.Predicate<BlockPos> reachable) {
        if (!hasParts(now)) return null;
        Stage st = currentStage();
        // Gating needs both the order flag and a predicate. Without a predicate, selection falls
        // back to plain distance.
        boolean gated = reachGated && reachable != null;

        List<Candidate> picked = new ArrayList<>();
        int usable = 0;
        if (gated) {
            // Reach mode: sort every available cell by distance and path-test the nearest,
            // bounded by the number of tests.
            List<Candidate> all = new ArrayList<>();
            for (BlockPos p : st.ready) {
                if (!available(p, now)) continue;
                all.add(new Candidate(p, p.distToCenterSqr(from.x, from.y, from.z)));
            }
            all.sort(java.util.Comparator.comparingDouble(Candidate::distance));
            int tested = 0;
            for (Candidate c : all) {
                // Takes at most CANDIDATES reachable cells and makes at most 48 predicate calls.
                // Cells cached as unreachable are skipped without counting toward the 48.
                if (picked.size() >= CANDIDATES || tested >= 48) break;
                Long until = unreachable.get(c.pos());
                if (until != null && until > now) continue;
                tested++;
                if (reachable.test(c.pos())) {
                    unreachable.remove(c.pos());
                    picked.add(c);
                } else {
                    // Unreachable cells are not re-tested for 20 ticks.
                    unreachable.put(c.pos(), now + 20);
                }
            }
            // usable is only the reachable picks, so a part is never larger than their number.
            usable = picked.size();
        } else {
            // Keep the CANDIDATES nearest in a max-heap.
            java.util.PriorityQueue<Candidate> nearest = new java.util.PriorityQueue<>(
                    (a, b) -> Double.compare(b.distance(), a.distance()));
            for (BlockPos p : st.ready) {
                if (!available(p, now)) continue;
                // usable counts every available cell, not only the CANDIDATES kept.
                usable++;
                double d = p.distToCenterSqr(from.x, from.y, from.z);
                if (nearest.size() < CANDIDATES) {
                    nearest.add(new Candidate(p, d));
                } else if (d < nearest.peek().distance()) {
                    nearest.poll();
                    nearest.add(new Candidate(p, d));
                }
            }
            picked.addAll(nearest);
        }
        if (picked.isEmpty()) return null;

        // Seed: lowest distance plus crowding penalty.
        Candidate seed = null;
        double bestScore = Double.MAX_VALUE;
        for (Candidate c : picked) {
            // Distance is in squared blocks. Example: a cell 3 away (9) with one lease 1 column
            // off on the same layer scores 9 + 72 = 81. That ties with a free cell 9 away.
            double s = c.distance() + crowdPenalty(c.pos());
            if (s < bestScore) {
                bestScore = s;
                seed = c;
            }
        }
        BlockPos start = seed.pos();
        // Breadth-first growth over connected ready cells.
        int want = Math.max(1, Math.min(MAX_PART_CELLS, usable));
        List<BlockPos> part = new ArrayList<>(want);
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        java.util.Deque<BlockPos> queue = new java.util.ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty() && part.size() < want) {
            BlockPos p = queue.poll();
            part.add(p);
            for (BlockPos n : new BlockPos[]{
                    p.east(), p.west(), p.north(), p.south()}) {
                // Grows only over the four horizontal neighbours on the same layer. seen.add runs
                // before the reach test, so each neighbour is tested at most once per call. These
                // tests are not bounded by the 48 limit.
                if (st.ready.contains(n) && available(n, now) && seen.add(n)
                        && (!gated || reachableCached(n, now, reachable))) queue.add(n);
            }
        }
        // Claimed cells leave ready but stay in stageOf and open until they are finished,
        // deferred, returned or their lease expires.
        for (BlockPos p : part) {
            st.ready.remove(p);
            leases.put(p, now);
        }
        return part;
    }

    private boolean reachableCached(BlockPos p, long now, java.util.function.Predicate<BlockPos> reachable) {
        Long until = unreachable.get(p);
        if (until != null && until > now) return false;
        if (reachable.test(p)) {
            unreachable.remove(p);
            return true;
        }
        unreachable.put(p, now + 20);
        return false;
    }

    /** Whether dispatch filters cells by reachability. */
    public boolean reachGated() { return reachGated; }

    public void setReachGated(boolean reachGated) { this.reachGated = reachGated; }

    public synchronized int leaseCount() { return leases.size(); }

    /** Records whether the order is currently starved; true once it has been starved for longer
     *  than {@code graceTicks}. */
    public synchronized boolean starved(long now, long graceTicks, boolean starvedNow) {
        if (!starvedNow) {
            starvedSince = Long.MIN_VALUE;
            return false;
        }
        // The grace window starts at the first starved report, and any non-starved call resets it.
        if (starvedSince == Long.MIN_VALUE) starvedSince = now;
        return now - starvedSince > graceTicks;
    }

    /** Crowding: each held lease near a candidate adds to its score, so workers spread out. */
    private double crowdPenalty(BlockPos p) {
        double penalty = 0;
        for (BlockPos held : leases.keySet()) {
            int dist = Math.abs(held.getX() - p.getX()) + Math.abs(held.getZ() - p.getZ());
            if (dist <= SPREAD_RADIUS && Math.abs(held.getY() - p.getY()) <= 2) {
                // Weight is 90 for the same column, falling to 18 at a horizontal distance of 4.
                // Leases more than 2 layers apart are ignored.
                penalty += (SPREAD_RADIUS + 1 - dist) * 18;
            }
        }
        return penalty;
    }

    /** Refresh the lease on every given cell that is still leased, so {@link #expireLeases} only
     *  reclaims cells nobody is working on. */
    public synchronized void renew(java.util.Collection<BlockPos> cells, long now) {
        for (BlockPos p : cells) {
            // Cells already expired or returned are not re-leased.
            if (leases.containsKey(p)) leases.put(p, now);
        }
    }

    /** Reclaim leases older than {@code maxAge} ticks, putting those cells back in the pool. */
    public synchronized void expireLeases(long now, long maxAge) {
        Iterator<Map.Entry<BlockPos, Long>> it = leases.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Long> e = it.next();
            // Goes back to ready with no backoff and no deferral counted. A cell that no longer
            // belongs to a stage is just dropped.
            if (now - e.getValue() > maxAge) {
                Stage st = stageOf.get(e.getKey());
                if (st != null) st.ready.add(e.getKey()); // not done: put it back for anyone
                it.remove();
            }
        }
    }

    /** A cell is finished: off the pool, its dependents released, its bookkeeping dropped, and
     *  {@code done} advanced by one. */
    public synchronized void finish(BlockPos cell) {
        Stage st = stageOf.remove(cell);
        // A second finish of the same cell is a no-op, so done advances once per cell. Cells
        // outside this order are ignored too.
        if (st == null) return;
        st.open--;
        st.ready.remove(cell);
        st.unmet.remove(cell);
        // Cells that waited on this one may now be ready.
        List<BlockPos> waiting = st.dependents.remove(cell);
        if (waiting != null) for (BlockPos d : waiting) {
            Integer left = st.unmet.get(d);
            // A null count means the dependent is no longer waiting, for example because it was
            // already finished.
            if (left == null) continue;
            if (left <= 1) { st.unmet.remove(d); st.ready.add(d); }
            else st.unmet.put(d, left - 1);
        }
        leases.remove(cell);
        unreachable.remove(cell);
        failures.remove(cell);
        deferrals.remove(cell);
        notBefore.remove(cell);
        markDone(1);
    }

    // --- leak recovery -------------------------------------------------------------------------
    //
    // Leases that no worker is progressing would otherwise be held until completion. An order
    // whose done count has not moved for a grace window while leases are held counts as stalled,
    // and its leases can be released back to the pool.

    private int lastDone = -1;
    private long lastProgress = Long.MIN_VALUE;

    public synchronized boolean stalled(long now, long graceTicks) {
        // lastDone starts at −1, so the first call only records a baseline.
        if (done != lastDone || lastProgress == Long.MIN_VALUE) {
            lastDone = done;
            lastProgress = now;   // it advanced (or first seen) — reset the clock
            return false;
        }
        // Stalled only while leases are held and done has not moved for longer than the grace
        // window.
        return !leases.isEmpty() && now - lastProgress > graceTicks;
    }

    /** Defer every held lease, handing the cells back to the pool. */
    public synchronized void releaseAll(long now) {
        // Copied because defer removes entries from leases. Each release counts as a deferral, so
        // repeated releases can end in a skip.
        for (BlockPos cell : new java.util.ArrayList<>(leases.keySet())) defer(cell, now);
        // Restarts the clock, so the next stalled check waits a full grace window again.
        lastProgress = now;
    }

    /** Whether {@code p} is an open cell of this order that is still to be filled. */
    public boolean isPendingFill(BlockPos p) {
        // Finished cells have left stageOf. Leased cells are still pending.
        if (!stageOf.containsKey(p)) return false;   // not an open cell
        if (type == AreaTask.Type.BUILD || type == AreaTask.Type.STORAGE) return true;
        if (type == AreaTask.Type.FLUID) return fluid != AreaTask.Fluid.DRAIN;
        if (type == AreaTask.Type.BLUEPRINT) {   // only non-air targets are fills
            BlockState want = plan.get(p);
            return want != null && !want.isAir();
        }
        return false;
    }

    public int priority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    /** Euclidean distance from {@code p} to the nearest point of this order's box. */
    public double distanceTo(Vec3 p) {
        // A block spans [min, max + 1) on each axis. A point inside the box gives 0.
        double dx = Math.max(Math.max(min.getX() - p.x, 0), p.x - (max.getX() + 1));
        double dy = Math.max(Math.max(min.getY() - p.y, 0), p.y - (max.getY() + 1));
        double dz = Math.max(Math.max(min.getZ() - p.z, 0), p.z - (max.getZ() + 1));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Visit every cell this order covers — the blueprint's plan cells, else the footprint. */
    private void forEachCell(java.util.function.Consumer<BlockPos> action) {
        // For tree orders this visits only the base logs.
        if (plan != null) { plan.keySet().forEach(action); return; }
        for (int x = min.getX(); x <= max.getX(); x++)
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                if (!included(x, z)) continue;
                for (int y = min.getY(); y <= max.getY(); y++) action.accept(new BlockPos(x, y, z));
            }
    }

    /** Completion re-scan (at most {@link #MAX_AUDITS} times): collects loaded cells that still
     *  need work, re-opens them as a new stage (a blueprint's clearing as one before its builds),
     *  lowers {@code done} accordingly and returns true.
     *  FARM/HARVEST orders and cancelled orders are never re-scanned. */
    public synchronized boolean audit(net.minecraft.server.level.ServerLevel level) {
        if (audits >= MAX_AUDITS || cancelled) return false;
        if (type == AreaTask.Type.FARM || type == AreaTask.Type.HARVEST) return false;
        // Counted before scanning, so a scan that finds nothing still uses up one audit.
        audits++;
        com.prisato.entity.order.WorkPartOrder probe = com.prisato.entity.order.WorkPartOrder.probe(this);
        List<BlockPos> wrong = new ArrayList<>();
        forEachCell(p -> {
            // Cells in unloaded chunks are not checked and are treated as needing no work.
            if (level.hasChunkAt(p) && probe.needsWorkAt(level, p)) wrong.add(p);
        });
        if (wrong.isEmpty()) return false;
        // Floored at 0.
        done = Math.max(0, done - wrong.size());
        // As populate orders them: a mine top-down, a blueprint's clearing top-down before its builds.
        if (type == AreaTask.Type.BLUEPRINT && !mixed) {
            List<BlockPos> clear = new ArrayList<>();
            // add on a list always returns true, so exactly the air cells move to clear. plan.get
            // is non-null because forEachCell visits the plan keys.
            wrong.removeIf(p -> plan.get(p).isAir() && clear.add(p));
            if (!clear.isEmpty()) {
                Stage cs = new Stage(true);
                stages.add(cs);
                register(cs, clear);
            }
        }
        if (!wrong.isEmpty()) {
            // Uses the same direction rule as populate, with mixed orders top-down.
            Stage st = new Stage(mixed || type == AreaTask.Type.DIG || (type == AreaTask.Type.FLUID && fluid == AreaTask.Fluid.DRAIN));
            stages.add(st);
            register(st, wrong);
        }
        // Re-opened cells get the full deferral budget again.
        skipped = 0;
        deferrals.clear();
        return true;
    }

    /** Cells dropped after exceeding {@link #MAX_DEFERRALS}. */
    public int skipped() { return skipped; }

    /** Put a leased cell back in the pool with a growing backoff, without changing {@code done}.
     *  After {@link #MAX_DEFERRALS} deferrals the cell is skipped and finished, so it can't block
     *  completion forever. */
    public synchronized void defer(BlockPos cell, long now) {
        Stage st = stageOf.get(cell);
        if (st == null) return;
        leases.remove(cell);
        int times = deferrals.merge(cell, 1, Integer::sum);
        // The 25th deferral finishes the cell. It is counted done and also counted in skipped.
        if (times > MAX_DEFERRALS) {
            skipped++;
            finish(cell);
            return;
        }
        // Example: the first deferral waits 40 ticks. From the eighth on, the wait is capped at
        // 180 ticks.
        notBefore.put(cell, now + 20L * (1 + Math.min(times, 8))); // back off: 1s, 2s, … up to 9s
        st.ready.add(cell);
    }

    /** Release a cell until a specific gametime, without counting a deferral. */
    public synchronized void deferFree(BlockPos cell, long until) {
        // Counts no deferral, so this path never leads to a skip.
        Stage st = stageOf.get(cell);
        if (st == null) return;
        leases.remove(cell);
        notBefore.put(cell, until);
        st.ready.add(cell);
    }

    /** Gametime of the last warning (ticks). */
    private long warnedAt = Long.MIN_VALUE / 2;

    /** Whether more than a minute has passed since the last warning. */
    public synchronized boolean warnReady(long now) {
        // warnedAt starts at Long.MIN_VALUE / 2, so this subtraction can't overflow for
        // non-negative now and the first check is due. 1200 ticks is 60 seconds at 20 ticks per
        // second. This does not restart the window; warnDue does.
        return now - warnedAt > 1200;
    }

    /** Materials still needed for open cells that need work: BUILD/STORAGE count one {@code item}
     *  per cell; BLUEPRINT counts each planned block's cost, choosing among its cost options the one
     *  with the most in {@code owned}. Other types need nothing. */
    public synchronized java.util.Map<net.minecraft.world.item.Item, Integer> remainingNeeds(
            net.minecraft.server.level.ServerLevel level,
            java.util.Map<net.minecraft.world.item.Item, Integer> owned) {
        java.util.Map<net.minecraft.world.item.Item, Integer> out = new java.util.LinkedHashMap<>();
        if (type != AreaTask.Type.BUILD && type != AreaTask.Type.BLUEPRINT
                && type != AreaTask.Type.STORAGE) return out;
        var probe = com.prisato.entity.order.WorkPartOrder.probe(this);
        // Iterates a copy of the open cells, leased ones included.
        for (BlockPos p : new ArrayList<>(stageOf.keySet())) {
            if (level.hasChunkAt(p) && probe.needsWorkAt(level, p)) {
                if (type == AreaTask.Type.BLUEPRINT) {
                    BlockState want = plan.get(p);
                    if (want == null || want.isAir()) continue;   // a dig needs no material
                    var options = com.prisato.blueprint.Blueprint.costOptions(want);
                    int n = com.prisato.blueprint.Blueprint.costCount(want);
                    if (options.isEmpty() || n <= 0) continue;
                    // Count the need against the option most available in stock.
                    Item kind = options.get(0);
                    // Only a strictly larger stock replaces the current choice, so ties keep the
                    // earlier option.
                    for (Item o : options) if (owned.getOrDefault(o, 0) > owned.getOrDefault(kind, 0)) kind = o;
                    out.merge(kind, n, Integer::sum);
                } else if (item != null) {
                    out.merge(item, 1, Integer::sum);
                }
            }
        }
        return out;
    }

    /** True, and restarts the one-minute window, when more than a minute has passed since the last
     *  warning. */
    public boolean warnDue(long now) {
        if ((now - warnedAt) > 1200) { warnedAt = now; return true; }
        return false;
    }

    /** Return claimed-but-unfinished cells to the pool. When {@code failed}, the first cell of the
     *  part is charged a failure; after three failures it is finished instead of returned. */
    public synchronized void returnPart(List<BlockPos> remaining, boolean failed) {
        if (cancelled || remaining.isEmpty()) return;
        boolean first = true;
        for (BlockPos p : remaining) {
            Stage st = stageOf.get(p);
            // first stays true past cells that are no longer in a stage. The failure is therefore
            // charged to the first cell still open.
            if (st == null) continue;
            leases.remove(p);
            if (failed && first) {
                int n = failures.merge(p, 1, Integer::sum);
                // The third failure finishes the cell. That counts it done, but not as skipped.
                if (n >= 3) { finish(p); }
                else st.ready.add(p);
            } else {
                // Returned cells get no backoff and are available at once.
                st.ready.add(p);
            }
            first = false;
        }
    }
}
