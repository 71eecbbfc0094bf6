/*
 * Backs a command table: a 216-slot buffer plus registered chests and barrels act as one item
 * store, a roster maps worker UUIDs to the tick they were last seen, and the table owns a task
 * board and a list of auto-zones. serverTick runs three periodic jobs, each on its own staggered
 * beat: the task board, worker upkeep (storage pruning, timeouts and respawn) and the zone
 * manager. Item lookups read a per-tick totals cache. insert and take patch that cache and set
 * `busy`, so the buffer's change hook does not mark it stale. Settings, storage positions, zones
 * and the roster are written in saveAdditional and read back in loadAdditional.
 */
package com.prisato.block;

import com.prisato.Config;
import com.prisato.ModRegistry;
import com.prisato.entity.WorkerEntity;
import com.prisato.menu.CommandTableMenu;
import com.prisato.task.AutoManager;
import com.prisato.task.AutoZone;
import com.prisato.task.TaskBoard;
import com.prisato.util.ToolTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CommandTableBlockEntity extends BlockEntity implements MenuProvider {
    public static final int VISIBLE_SLOTS = 54;   // double-chest sized grid, one page
    public static final int PAGES = 4;
    /**
     * 54 slots per page times 4 pages gives 216 slots in total.
     */
    public static final int SLOTS = VISIBLE_SLOTS * PAGES;

    /**
     * At 20 ticks per second this is 30 seconds: a roster entry not refreshed for longer than this
     * is dropped by tickWorkers.
     */
    private static final long WORKER_TIMEOUT_TICKS = 600;

    /**
     * The change hook marks the totals stale unless insert or take has set busy, because those
     * patch the cache through adjust. setChanged is only called once a level is attached, so
     * filling slots before that does not call it.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            if (!busy) totalsDirty = true;
            if (level != null) setChanged();
        }
    };

    private UUID owner;
    private boolean respawnEnabled = true;
    private int respawnDelaySeconds = 30;
    private int maxWorkers = 10;
    private ToolTier toolTier = ToolTier.DIAMOND;
    private boolean freeMaterials = false; // operator cheat: every requirement waived
    private boolean workPaused = false;

    /**
     * Worker UUID mapped to the game tick it was spawned or last checked in; the map's size is the
     * roster count compared against maxWorkers.
     */
    private final Map<UUID, Long> workers = new HashMap<>();
    /**
     * Earliest game tick at which the periodic respawn in tickWorkers may spawn again.
     */
    private long nextSpawnTime = 0;

    // recurring auto-jobs and the player-built zones they work from
    private final TaskBoard tasks = new TaskBoard();
    private final List<AutoZone> zones = new ArrayList<>();
    /**
     * Zone ids count up from 1 and are not reused while the table exists; loadAdditional restores
     * the counter with a floor of 1.
     */
    private int nextZoneId = 1;

    public TaskBoard tasks() {
        return tasks;
    }

    /**
     * Returns the live list, so changes made through it do not call setChanged.
     */
    public List<AutoZone> zones() {
        return zones;
    }

    /**
     * The id is taken before the counter increments, so the first zone gets id 1 and the next gets
     * 2.
     */
    public AutoZone addZone(AutoZone.Kind kind, BlockPos first, BlockPos second) {
        AutoZone z = new AutoZone(nextZoneId++, kind, first, second);
        zones.add(z);
        setChanged();
        return z;
    }

    /**
     * A zone with a non-negative taskId has a linked task, which is cancelled first. The method
     * returns right after the removal, so the for-each loop never advances over the changed list.
     */
    public boolean removeZone(int id) {
        for (AutoZone z : zones) {
            if (z.id() == id) {
                if (z.taskId() >= 0) tasks.cancel(z.taskId());
                zones.remove(z);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Disabling a zone also cancels its linked task. The next-run value is reset to 0 whether the
     * zone is turned on or off.
     */
    public boolean toggleZone(int id) {
        for (AutoZone z : zones) {
            if (z.id() == id) {
                z.setEnabled(!z.enabled());
                if (!z.enabled() && z.taskId() >= 0) tasks.cancel(z.taskId());
                z.setNextRun(0);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Five read-only values for the menu: 0 is the respawn flag as 1 or 0, 1 is the delay in
     * seconds, 2 is the worker maximum, 3 is the tool tier ordinal and 4 is the current roster
     * size. set ignores writes, so all changes go through handleButton.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> respawnEnabled ? 1 : 0;
                case 1 -> respawnDelaySeconds;
                case 2 -> maxWorkers;
                case 3 -> toolTier.ordinal();
                case 4 -> workers.size();
                default -> 0;
            };
        }

        @Override public void set(int index, int value) {}

        @Override public int getCount() {
            return 5;
        }
    };

    public CommandTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.COMMAND_TABLE_BE.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ContainerData getData() {
        return data;
    }

    public boolean workPaused() {
        return workPaused;
    }

    // --- OPERATOR CHEAT: pretend every material is in stock -----------------------

    public boolean freeMaterials() {
        return freeMaterials;
    }

    /**
     * With freeMaterials on, the check passes without reading totals.
     */
    public boolean hasMaterials(Item item, int count) {
        return freeMaterials || count(item) >= count;
    }

    /**
     * The short-circuit means take is never called under freeMaterials, so nothing is removed.
     */
    public boolean useMaterials(Item item, int count) {
        return freeMaterials || take(item, count);
    }

    public boolean respawnEnabled() {
        return respawnEnabled;
    }

    public int respawnDelaySeconds() {
        return respawnDelaySeconds;
    }

    public int maxWorkers() {
        return maxWorkers;
    }

    public int workerCount() {
        return workers.size();
    }

    /** The tracked workers currently alive and loaded. */
    public List<WorkerEntity> loadedWorkers(ServerLevel level) {
        List<WorkerEntity> out = new ArrayList<>();
        for (UUID id : workers.keySet()) {
            if (level.getEntity(id) instanceof WorkerEntity w && w.isAlive()) out.add(w);
        }
        return out;
    }

    // --- automatic storage: registered chests/barrels joining one logical inventory --

    private final Set<BlockPos> storage = new LinkedHashSet<>();
    /**
     * Long.MIN_VALUE never equals a game time, so this value forces a rebuild on the next
     * storageHandlers call.
     */
    private long handlersTick = Long.MIN_VALUE;
    private List<IItemHandler> cachedHandlers = List.of();

    // Totals are cached for the tick and patched per insert/take instead of re-summing every
    // slot on each lookup. Outside changes to the contents just dirty the cache. `busy` silences
    // dirtying during our own bulk insert/take (those patch the cache instead).
    private long totalsTick = Long.MIN_VALUE;
    private Map<Item, Integer> cachedTotals;
    private boolean totalsDirty = true;
    private boolean busy;
    // Failed crafts cool down per item, so an impossible recipe is not retried right away.
    private final Map<Item, Long> craftRetry = new HashMap<>();

    /**
     * registerStorage does not check this cap itself; callers compare against the config limit
     * through this method first.
     */
    public boolean canAddStorage() {
        return storage.size() < Config.MAX_STORAGE_CHESTS.get();
    }

    /**
     * An immutable copy is stored so later changes to a mutable position cannot alter the set. A
     * duplicate position leaves the set unchanged, and then no cache is invalidated.
     */
    public void registerStorage(BlockPos pos) {
        if (storage.add(pos.immutable())) {
            handlersTick = Long.MIN_VALUE;
            totalsDirty = true;
            setChanged();
        }
    }

    private static boolean linkable(BlockState s) {
        return s.is(Blocks.CHEST) || s.is(Blocks.TRAPPED_CHEST) || s.is(Blocks.BARREL);
    }

    /**
     * A double chest is two block entities sharing one inventory; if both halves are registered,
     * only the half with the lower packed position is resolved, so its items are not counted twice.
     */
    private List<IItemHandler> storageHandlers() {
        // On the client there is no storage, so lookups see only the buffer.
        if (!(level instanceof ServerLevel sl)) return List.of();
        long now = sl.getGameTime();
        // The handler list is rebuilt at most once per game tick.
        if (handlersTick == now) return cachedHandlers;
        List<IItemHandler> out = new ArrayList<>(storage.size());
        for (BlockPos pos : storage) {
            if (!sl.hasChunkAt(pos)) continue; // never force a chunk to read an inventory
            BlockState state = sl.getBlockState(pos);
            if (!linkable(state)) continue;
            if (state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)
                    && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                // Example: both halves are registered at packed positions 100 and 200. The half at
                // 200 sees partner 100, which is lower, and is skipped; the half at 100 sees 200
                // and is kept. If only one half is registered, it is always resolved.
                BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
                if (storage.contains(partner) && partner.asLong() < pos.asLong()) continue;
            }
            // Queried with a null side, so the handler is not tied to any face.
            IItemHandler h = sl.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            if (h != null) out.add(h);
        }
        cachedHandlers = out;
        handlersTick = now;
        return out;
    }

    /** Drops entries in loaded chunks whose container is gone. */
    private void pruneStorage(ServerLevel sl) {
        // Entries in unloaded chunks are never examined, because the && stops before the block
        // state is read, so those entries survive until their chunk is loaded.
        boolean removed = storage.removeIf(pos -> sl.hasChunkAt(pos)
                && (!linkable(sl.getBlockState(pos))
                        || sl.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) == null));
        if (removed) {
            handlersTick = Long.MIN_VALUE;
            totalsDirty = true;
            setChanged();
        }
    }

    /**
     * The buffer comes first, so totals list its items first and take draws from it before any
     * chest. A new list is built on each call, so the per-tick handler cache is never modified.
     */
    private List<IItemHandler> allHandlers() {
        List<IItemHandler> storageList = storageHandlers();
        List<IItemHandler> all = new ArrayList<>(storageList.size() + 1);
        all.add(inventory);
        all.addAll(storageList);
        return all;
    }

    /**
     * The map is rebuilt when it is missing, dirty or from an earlier tick. Without a level the
     * tick is 0. Counts are summed per item, whatever components the stacks carry.
     */
    private Map<Item, Integer> currentTotals() {
        long now = level == null ? 0 : level.getGameTime();
        if (cachedTotals == null || totalsDirty || totalsTick != now) {
            Map<Item, Integer> sums = new LinkedHashMap<>();
            for (IItemHandler h : allHandlers()) {
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack stack = h.getStackInSlot(i);
                    if (!stack.isEmpty()) sums.merge(stack.getItem(), stack.getCount(), Integer::sum);
                }
            }
            cachedTotals = sums;
            totalsTick = now;
            totalsDirty = false;
        }
        return cachedTotals;
    }

    /**
     * A stale cache is left alone because the next read rescans anyway. Totals that reach zero are
     * removed, so the map never holds non-positive counts. Example: 10 stone plus 5 inserted gives
     * 15; taking 15 gives 0 and the entry is removed.
     */
    private void adjust(Item item, int delta) {
        if (delta == 0 || cachedTotals == null || totalsDirty) return;
        int total = cachedTotals.getOrDefault(item, 0) + delta;
        if (total > 0) cachedTotals.put(item, total);
        else cachedTotals.remove(item);
    }

    /** Inserts into the internal buffer first, then into the system's chests. Returns the remainder. */
    public ItemStack insert(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int before = stack.getCount();
        Item item = stack.getItem();
        busy = true;
        try {
            ItemStack rest = ItemHandlerHelper.insertItemStacked(inventory, stack, false);
            if (!rest.isEmpty() && !storage.isEmpty()) {
                for (IItemHandler h : storageHandlers()) {
                    rest = ItemHandlerHelper.insertItemStacked(h, rest, false);
                    if (rest.isEmpty()) break;
                }
            }
            adjust(item, before - rest.getCount());
            return rest;
        } finally {
            busy = false;
        }
    }

    public int count(Item item) {
        return currentTotals().getOrDefault(item, 0);
    }

    /** The colony's holdings grouped by item, read-only. */
    public Map<Item, Integer> totals() {
        return Collections.unmodifiableMap(currentTotals());
    }

    private record Pick(IItemHandler handler, int slot, int amount) {}

    /**
     * Atomic withdrawal across all the system's inventories. Simulates the whole order first,
     * commits the extraction only if the full amount is available.
     */
    public boolean take(Item item, int amount) {
        // Zero or negative amounts succeed without touching anything.
        if (amount <= 0) return true;
        // The cached total gives a cheap rejection before any slot is simulated.
        if (count(item) < amount) return false;
        List<IItemHandler> all = allHandlers();
        List<Pick> picks = new ArrayList<>();
        int left = amount;
        // The pass-0 condition accepts only stacks with no component changes and the pass-1
        // condition accepts only stacks with changes, so each slot is considered at most once
        // across both passes.
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (IItemHandler h : all) {
                for (int i = 0; i < h.getSlots() && left > 0; i++) {
                    ItemStack stack = h.getStackInSlot(i);
                    // First pass: only vanilla stacks, so a sword's enchantments survive when the
                    // order could be met without it. The second pass is the fallback: a colony of
                    // nothing but enchanted gear must still be able to pay a crafting bill.
                    if (!stack.is(item) || (pass == 0) != stack.getComponentsPatch().isEmpty()) continue;
                    // Simulated only, capped by what is still needed. Example: to take 10, a plain
                    // buffer slot of 6 gives a pick of 6, then a plain chest slot of 8 gives a
                    // pick of 4.
                    ItemStack sim = h.extractItem(i, Math.min(left, stack.getCount()), true);
                    if (!sim.isEmpty()) {
                        picks.add(new Pick(h, i, sim.getCount()));
                        left -= sim.getCount();
                    }
                }
            }
        }
        // The cached count said enough existed but the slots did not supply it; nothing has been
        // extracted yet, so the refusal leaves every inventory untouched.
        if (left > 0) {
            totalsDirty = true; // the cached totals were off; re-scan next time
            return false;
        }
        // Each recorded pick is extracted for real, in the order it was simulated. busy stops the
        // buffer's hook from marking the cache stale during this loop.
        busy = true;
        try {
            for (Pick p : picks) p.handler().extractItem(p.slot(), p.amount(), false);
        } finally {
            busy = false;
        }
        // The cache is lowered by the full amount requested.
        adjust(item, -amount);
        return true;
    }

    /**
     * True only while the current tick is before the stored retry tick; items with no record are
     * never cooling.
     */
    public boolean craftCooling(Item item, long now) {
        Long until = craftRetry.get(item);
        return until != null && now < until;
    }

    /**
     * The whole map is cleared only once it holds more than 64 entries, so it never holds more
     * than 65.
     */
    public void coolCraft(Item item, long until) {
        if (craftRetry.size() > 64) craftRetry.clear(); // keep the map small
        craftRetry.put(item, until);
    }

    public ToolTier getToolTier() {
        return toolTier;
    }

    public UUID getOwner() {
        return owner;
    }

    /**
     * Example: a default of 12 with a cap of 10 gives a starting maximum of 10.
     */
    public void setOwner(UUID owner) {
        this.owner = owner;
        // starting colony size comes from the config, still bounded by the cap
        maxWorkers = Math.min(Config.DEFAULT_MAX_WORKERS.get(), Config.MAX_WORKERS_CAP.get());
        setChanged();
    }

    /**
     * An unowned table is open to anyone; otherwise only the owner or a player with permission
     * level 2 or higher may configure it.
     */
    public boolean canConfigure(Player player) {
        return owner == null || owner.equals(player.getUUID()) || player.hasPermissions(2);
    }

    /** Applies a UI button. Unknown ids change nothing and return false. */
    public boolean handleButton(int id) {
        int sizeBefore = maxWorkers;
        switch (id) {
            case CommandTableMenu.BTN_RESPAWN -> respawnEnabled = !respawnEnabled;
            case CommandTableMenu.BTN_DELAY_DOWN -> respawnDelaySeconds = Math.max(Config.MIN_RESPAWN_SECONDS.get(), respawnDelaySeconds - 5);
            case CommandTableMenu.BTN_DELAY_UP -> respawnDelaySeconds = Math.min(3600, respawnDelaySeconds + 5);
            case CommandTableMenu.BTN_MAX_DOWN -> maxWorkers = Math.max(0, maxWorkers - 1);
            case CommandTableMenu.BTN_MAX_UP -> maxWorkers = Math.min(Config.MAX_WORKERS_CAP.get(), maxWorkers + 1);
            case CommandTableMenu.BTN_MAX_DOWN_10 -> maxWorkers = Math.max(0, maxWorkers - 10);
            case CommandTableMenu.BTN_MAX_UP_10 -> maxWorkers = Math.min(Config.MAX_WORKERS_CAP.get(), maxWorkers + 10);
            case CommandTableMenu.BTN_TIER -> toolTier = toolTier.next();
            case CommandTableMenu.BTN_SPAWN -> {
                if (level instanceof ServerLevel sl && workers.size() < maxWorkers) spawnWorker(sl);
            }
            case CommandTableMenu.BTN_FREE -> freeMaterials = Config.ALLOW_FREE_MATERIALS.get() && !freeMaterials;
            case CommandTableMenu.BTN_PAUSE -> workPaused = !workPaused;
            default -> { return false; }
        }
        // changing the colony size changes the roster: loaded and unloaded workers both count
        if (level instanceof ServerLevel sl && maxWorkers != sizeBefore) applyNewSize(sl, sizeBefore);
        setChanged();
        return true;
    }

    /** Trims or grows the tracked roster to the new maximum right away. */
    private void applyNewSize(ServerLevel sl, int sizeBefore) {
        if (workers.size() > maxWorkers) {
            int extra = workers.size() - maxWorkers;
            List<WorkerEntity> loaded = loadedWorkers(sl);
            // idle ones go first
            loaded.sort(Comparator.comparingInt(w -> w.isIdle() ? 0 : 1));
            int removed = 0;
            for (WorkerEntity w : loaded) {
                if (removed >= extra) break;
                workers.remove(w.getUUID());
                w.dismiss();
                removed++;
            }
            Iterator<UUID> unloaded = workers.keySet().iterator(); // then untracked ones, in set order
            while (removed < extra && unloaded.hasNext()) {
                unloaded.next();
                unloaded.remove();
                removed++;
            }
        } else if (maxWorkers > sizeBefore) {
            for (int i = 0; i < maxWorkers - sizeBefore && workers.size() < maxWorkers; i++) {
                if (!spawnWorker(sl)) break; // nowhere left to stand
            }
        }
    }

    /**
     * Removes the given workers from the roster and dismisses them.
     * Returns how many were actually tracked here.
     */
    public int dismissWorkers(List<WorkerEntity> selected) {
        int n = 0;
        for (WorkerEntity w : selected) {
            if (workers.remove(w.getUUID()) != null) {
                w.dismiss();
                n++;
            }
        }
        if (n > 0) {
            // the roster shrinks, so a dismissed worker is not replaced by a respawn
            maxWorkers = Math.max(0, maxWorkers - n);
            setChanged();
        }
        return n;
    }

    /**
     * Stagger offset example: a table at x=1, z=1 gets (31+17) mod 20 = 8. The task board then
     * runs when the game time is 2 mod 5, the worker check when it is 12 mod 20, and the zone scan
     * when it is 5 mod 20.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CommandTableBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = serverLevel.getGameTime();
        // Stagger the periodic checks by block position so that many tables do not all run
        // them on the same game tick.
        long t = now + (Math.floorMod(pos.getX() * 31 + pos.getZ() * 17, 20));
        if (t % 5 == 0) be.tasks.tick(serverLevel, be, now);
        if (t % 20 == 0) be.tickWorkers(serverLevel, now);
        // +7 offset keeps the zone scan off the workers' check beat
        if ((t + 7) % 20 == 0) AutoManager.tick(serverLevel, be, now);
    }

    /**
     * A timeout pushes the next spawn to at least now plus the delay, converted to ticks; 30
     * seconds gives 600 ticks. At most one worker spawns per call, and this runs once every 20
     * ticks. After a spawn, the next one waits a full delay.
     */
    private void tickWorkers(ServerLevel level, long now) {
        boolean changed = false;
        pruneStorage(level); // unloaded chunks are skipped, nothing is loaded
        // Vanished workers: entities can disappear without telling anyone. After the timeout the
        // slot frees itself; respawn is then rate-limited so a mass expiry cannot spawn the whole
        // colony in one tick.
        Iterator<Map.Entry<UUID, Long>> it = workers.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue() > WORKER_TIMEOUT_TICKS) {
                it.remove();
                nextSpawnTime = Math.max(nextSpawnTime, now + respawnDelaySeconds * 20L);
                changed = true;
            }
        }
        if (respawnEnabled && workers.size() < maxWorkers && now >= nextSpawnTime) {
            if (spawnWorker(level)) {
                nextSpawnTime = now + respawnDelaySeconds * 20L;
                changed = true;
            }
        }
        if (changed) setChanged();
    }

    /** A worker reports in; unknown workers are only accepted while a slot is free. */
    public boolean checkIn(UUID id, long now) {
        if (workers.containsKey(id)) {
            workers.put(id, now);
            return true;
        }
        if (workers.size() >= maxWorkers) return false;
        workers.put(id, now);
        setChanged();
        return true;
    }

    /**
     * Untracked UUIDs are ignored, and in that case the respawn timer is unchanged.
     */
    public void onWorkerGone(UUID id, long now) {
        if (workers.remove(id) != null) {
            // rate-limit the replacement like the timeout path does
            nextSpawnTime = Math.max(nextSpawnTime, now + respawnDelaySeconds * 20L);
            setChanged();
        }
    }

    /** Discards every tracked worker; respawn (if enabled) refills the slots. */
    public void discardWorkers(ServerLevel level) {
        for (UUID id : new ArrayList<>(workers.keySet())) {
            Entity entity = level.getEntity(id);
            if (entity != null) entity.discard();
        }
        workers.clear();
    }

    /**
     * One entity is created and moved between candidate spots. Each pass tries 30 random column
     * offsets within 3 blocks of the table, skipping the table's own column. For each column, feet
     * heights are scanned from 2 above down to 3 below the table, which gives up to 360 placements
     * in total. A spot needs a sturdy top face underfoot and no block collision; the first pass
     * also needs no other worker overlapping. Returns false if the entity cannot be created or no
     * spot fits.
     */
    private boolean spawnWorker(ServerLevel level) {
        WorkerEntity worker = ModRegistry.WORKER.get().create(level);
        if (worker == null) return false;
        RandomSource random = level.random;
        // Two passes: the first avoids spots where another worker already stands; the second
        // tolerates overlap, so a small lot never keeps the colony below its size.
        for (int pass = 0; pass < 2; pass++) {
            for (int attempt = 0; attempt < 30; attempt++) {
                int ox = random.nextInt(7) - 3;
                int oz = random.nextInt(7) - 3;
                if (ox == 0 && oz == 0) continue;
                for (int dy = 2; dy >= -3; dy--) {
                    BlockPos feet = worldPosition.offset(ox, dy, oz);
                    BlockPos below = feet.below();
                    if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
                    worker.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5,
                            random.nextFloat() * 360f, 0);
                    if (level.noCollision(worker)
                            && (pass != 0 || level.getEntitiesOfClass(WorkerEntity.class,
                                    worker.getBoundingBox()).isEmpty())) {
                        worker.bindToTable(worldPosition, owner, toolTier);
                        level.addFreshEntity(worker);
                        workers.put(worker.getUUID(), level.getGameTime());
                        setChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the buffer is dropped; registered chests keep their own items.
     */
    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putBoolean("RespawnEnabled", respawnEnabled);
        tag.putInt("RespawnDelay", respawnDelaySeconds);
        tag.putInt("MaxWorkers", maxWorkers);
        tag.putString("ToolTier", toolTier.name());
        tag.putBoolean("FreeMaterials", freeMaterials);
        tag.putBoolean("Paused", workPaused);
        // Positions are stored as packed longs in registration order.
        long[] packedStorage = new long[storage.size()];
        int si = 0;
        for (BlockPos sp : storage) packedStorage[si++] = sp.asLong();
        tag.putLongArray("Storage", packedStorage);
        ListTag zoneList = new ListTag();
        for (AutoZone zone : zones) zoneList.add(zone.save());
        tag.put("Zones", zoneList);
        tag.putInt("NextZoneId", nextZoneId);
        tag.putLong("NextSpawn", nextSpawnTime);
        if (owner != null) tag.putUUID("Owner", owner);

        // Each roster entry keeps its last-seen tick, so the timeout clock carries over across a
        // save and reload.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Long> e : workers.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", e.getKey());
            t.putLong("Seen", e.getValue());
            list.add(t);
        }
        tag.put("Workers", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots are copied one by one into the fixed-size buffer. A save with more than 216 slots
        // is cut off, and slots past the saved count are left as they are.
        ItemStackHandler saved = new ItemStackHandler();
        saved.deserializeNBT(registries, tag.getCompound("Inventory"));
        for (int i = 0; i < Math.min(saved.getSlots(), SLOTS); i++) inventory.setStackInSlot(i, saved.getStackInSlot(i));

        zones.clear();
        ListTag zoneList = tag.getList("Zones", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < zoneList.size(); i++) zones.add(AutoZone.load(zoneList.getCompound(i)));
        // A missing key reads as 0, so the counter falls back to 1.
        nextZoneId = Math.max(1, tag.getInt("NextZoneId"));

        storage.clear();
        for (long packed : tag.getLongArray("Storage")) storage.add(BlockPos.of(packed));

        // Settings are only overwritten when their key is present; otherwise the field defaults
        // stand.
        if (tag.contains("RespawnEnabled")) respawnEnabled = tag.getBoolean("RespawnEnabled");
        if (tag.contains("RespawnDelay")) respawnDelaySeconds = tag.getInt("RespawnDelay");
        if (tag.contains("MaxWorkers")) maxWorkers = tag.getInt("MaxWorkers");
        if (tag.contains("ToolTier")) toolTier = ToolTier.byName(tag.getString("ToolTier"));
        // The flag stays off whenever the config disallows free materials, whatever was saved.
        freeMaterials = tag.getBoolean("FreeMaterials") && Config.ALLOW_FREE_MATERIALS.get();
        workPaused = tag.getBoolean("Paused");
        // A missing key reads as 0, which lets a respawn happen on the first check.
        nextSpawnTime = tag.getLong("NextSpawn");
        // The owner is restored only when a UUID is stored; otherwise the table is unowned and
        // open to anyone.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;

        workers.clear();
        // Entries are read back as compound tags and replace the whole roster with their saved
        // last-seen ticks.
        ListTag list = tag.getList("Workers", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            workers.put(t.getUUID("Id"), t.getLong("Seen"));
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.prisato.command_table");
    }

    /**
     * The menu receives this block entity, so it reads the inventory and the ContainerData values
     * directly.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CommandTableMenu(containerId, playerInventory, this);
    }
}
