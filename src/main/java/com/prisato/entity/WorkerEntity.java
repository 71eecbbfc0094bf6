package com.prisato.entity;

import com.mojang.authlib.GameProfile;
import com.prisato.Config;
import com.prisato.ModRegistry;
import com.prisato.RtsTickets;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.entity.order.AttackOrder;
import com.prisato.entity.order.MoveToOrder;
import com.prisato.entity.order.WorkPartOrder;
import com.prisato.entity.order.WorkerOrder;
import com.prisato.task.AreaTask;
import com.prisato.util.ToolTier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * A colony worker: a {@link PathfinderMob} driven by an order queue,
 * bound to one command table across restarts.
 *
 * <p>The mob keeps vanilla pathfinding goals (float, open doors) and layers
 * an order system on top: a current {@link WorkerOrder} plus a queue.
 * Thread affinity: everything here runs on the server thread.
 */
public class WorkerEntity extends PathfinderMob {
    /** Current activity, synced for the client pose: 0 idle, 1 area work, 2 other order, 3 attack. */
    private static final EntityDataAccessor<Integer> DATA_ACTIVITY =
            SynchedEntityData.defineId(WorkerEntity.class, EntityDataSerializers.INT);
    /** Table position, synced so the client can send orders to workers. */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_TABLE =
            SynchedEntityData.defineId(WorkerEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);

    /**
     * Null means no owner. World actions then use the anonymous fake player.
     */
    private UUID ownerId;
    private ToolTier toolTier = ToolTier.DIAMOND;

    /**
     * Scaffolds this worker placed. Each is re-checked for contact every few
     * ticks: someone standing on or brushing a scaffold keeps it alive and
     * marks it touched. A touched scaffold is destroyed once nobody is on it;
     * an untouched one once {@link #SCAFFOLD_DECAY_TICKS} have passed since
     * placement.
     */
    private final List<ScaffoldMark> scaffolds = new ArrayList<>();
    private static final int SCAFFOLD_DECAY_TICKS = 100;

    private static final class ScaffoldMark {
        final BlockPos pos;
        final long placedAt;
        boolean touched;

        ScaffoldMark(BlockPos pos, long placedAt) {
            this.pos = pos;
            this.placedAt = placedAt;
        }
    }

    // Water-clutch state: when falling onto land from a height, place a
    // water source on the landing spot (then scoop it back up).
    private BlockPos clutchWater;
    private int clutchTicks;

    // Order system.
    private final Deque<WorkerOrder> queue = new ArrayDeque<>();
    private WorkerOrder current;
    /** Description of the last order that failed. */
    private String lastFailure;
    /** Reason the last order failed. */
    private String lastFailureReason;
    private boolean clutchArmed;
    private int clutchArmedTicks;
    private int idleTicks;
    private int stuckEvents;
    private int trappedTicks;
    /** Tick count until which auto-defense stands down after a failed attack. */
    private int autoDefendPause;

    public WorkerEntity(EntityType<? extends WorkerEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired(); // never despawn; a worker is part of the colony
        setCanPickUpLoot(false);
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
            nav.setCanFloat(true);
            // Much more expensive searches, but paths across/around water
            // instead of declaring destinations unreachable outright.
            nav.setMaxVisitedNodesMultiplier(6.0F);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 128.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TABLE, Optional.empty());
        builder.define(DATA_ACTIVITY, 0);
    }

    public BlockPos tablePos() {
        return entityData.get(DATA_TABLE).orElse(null);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OpenDoorGoal(this, true));
    }

    /**
     * Workers are colony members bound to a table somewhere else in the world;
     * the vanilla distance-based despawn must never delete them.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Binds this worker to a table.
     */
    public void bindToTable(BlockPos pos, UUID owner, ToolTier tier) {
        entityData.set(DATA_TABLE, Optional.of(pos.immutable()));
        ownerId = owner;
        toolTier = tier;
        applyTierStats();
        ItemStack shown = new ItemStack(
                tier == ToolTier.NETHERITE ? Items.NETHERITE_PICKAXE : Items.DIAMOND_PICKAXE);
        setItemSlot(EquipmentSlot.MAINHAND, shown);
        setDropChance(EquipmentSlot.MAINHAND, 0f); // the shown tool never drops
    }

    public ToolTier toolTier() {
        return toolTier;
    }

    public CommandTableBlockEntity table(ServerLevel sl) {
        BlockPos pos = tablePos();
        // Returns null for an unloaded chunk instead of loading it.
        if (pos == null || !sl.hasChunkAt(pos)) return null;
        return sl.getBlockEntity(pos) instanceof CommandTableBlockEntity t ? t : null;
    }

    /**
     * Sends drops straight into the bound table. Whatever the table can't
     * take, or everything when there is no table, drops at {@code at}.
     */
    public void collectLoot(List<ItemStack> drops, BlockPos at) {
        CommandTableBlockEntity table = level() instanceof ServerLevel sl ? table(sl) : null;
        for (ItemStack stack : drops) {
            // insert returns what the table couldn't take; an empty stack means everything fit.
            ItemStack rest = table == null ? stack : table.insert(stack);
            if (!rest.isEmpty()) {
                Block.popResource(level(), at, rest);
            }
        }
    }

    private void applyTierStats() {
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            // Once bound or loaded, these values replace the 5.0 base damage from
            // createAttributes.
            attack.setBaseValue(toolTier == ToolTier.NETHERITE ? 9.0 : 8.0);
        }
    }

    public void setToolTier(ToolTier tier) {
        this.toolTier = tier;
        applyTierStats();
    }

    // ---- Water clutch ----

    /**
     * With the water clutch enabled the worker is willing to take drops of
     * up to 64 blocks, except where its real water would evaporate.
     */
    @Override
    public int getMaxFallDistance() {
        return Config.WATER_CLUTCH.get() && !(Config.REAL_CLUTCH_WATER.get() && level().dimensionType().ultraWarm())
                ? 64 : super.getMaxFallDistance();
    }

    /**
     * The owner if online, otherwise the anonymous fake player.
     */
    public Player actingPlayer(ServerLevel sl) {
        if (ownerId != null && sl.getServer() != null) {
            ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(ownerId);
            if (owner != null) return owner;
        }
        // Used when there is no owner or the owner is offline.
        return FakePlayerFactory.getMinecraft(sl);
    }

    /** Whether {@code id} owns this worker. */
    public boolean isOwnedBy(UUID id) {
        return ownerId != null && ownerId.equals(id);
    }

    /** Replaces the whole order queue with one order. */
    public void setOrder(WorkerOrder order) {
        clearOrders();
        // The old current order is stopped first. The new one starts on the next tickOrders.
        queue.add(order);
    }

    /** Appends an order. */
    public void queueOrder(WorkerOrder order) {
        queue.add(order);
    }

    /** Drops all orders and stops the current one. */
    public void clearOrders() {
        queue.clear();
        if (current != null) {
            current.stop(this);
            current = null;
        }
    }

    /** Current activity, synced: 0 idle, 1 area work, 2 other order, 3 attack. */
    public int activity() {
        return entityData.get(DATA_ACTIVITY);
    }

    /** How long this worker has had nothing to do, in ticks. */
    public int idleFor() {
        return idleTicks;
    }

    private void syncActivity() {
        // This runs once every 10 ticks, so the idle counter grows in steps of 10 to stay in
        // ticks. Any order, queued or current, resets it to 0.
        idleTicks = isIdle() ? idleTicks + 10 : 0;
        int value = isIdle() ? 0 : (current instanceof WorkPartOrder ? 1 : current instanceof AttackOrder ? 3 : 2);
        // The value is set only when it changed, so unchanged activity sends no sync update.
        if (entityData.get(DATA_ACTIVITY) != value) {
            entityData.set(DATA_ACTIVITY, value);
        }
    }

    /**
     * The area task currently being worked on, if any.
     */
    public AreaTask currentJob() {
        return current instanceof WorkPartOrder part ? part.task() : null;
    }

    /** Whether nothing is ordered. */
    public boolean isIdle() {
        return current == null && queue.isEmpty();
    }

    public String lastFailure() {
        return lastFailure;
    }

    /** Reason the last order failed, or null. */
    public String lastFailureReason() {
        return lastFailureReason;
    }

    /** Whether a splash clutch is currently armed (diagnostic). */
    public boolean isClutchActive() {
        return clutchArmed;
    }

    private void tickOrders() {
        if (current == null) {
            current = queue.poll();
            if (current != null) {
                // Area work never starts while riding.
                if (current instanceof WorkPartOrder && isPassenger()) stopRiding();
                current.start(this);
            }
        }
        if (current == null) return;
        // RUNNING-style results fall to default, and the order keeps its place as current.
        switch (current.tick(this)) {
            case DONE -> {
                current.stop(this);
                current = null;
                // A finished order also clears the record of an earlier failure.
                lastFailure = null;
                lastFailureReason = null;
            }
            case FAILED -> {
                lastFailure = current.describe();
                lastFailureReason = current.failureReason();
                // A failed attack must not be retried right away; auto-defense
                // stands down for 200 ticks.
                if (current instanceof AttackOrder) {
                    // Auto-defense stays off until tickCount passes this value, ignored by
                    // autoDefend meanwhile.
                    autoDefendPause = tickCount + 200;
                }
                current.stop(this);
                current = null;
            }
            default -> { }
        }
    }

    // ---- The brain ----

    @Override
    protected void customServerAiStep() {
        // The order matters: autoDefend runs before tickOrders, so an attack it puts at the front
        // of the queue is polled and started in the same tick. The clutch runs first so a falling
        // worker reacts before anything else moves it.
        super.customServerAiStep();
        tickClutch();
        autoDefend();
        unstick();
        keepAreaRunning();
        tickOrders();
        // Adding the entity id staggers the work, so workers spawned together don't all sync on
        // the same tick. The same offset is used for every periodic check below.
        if ((tickCount + getId()) % 10 == 0) syncActivity();
        vacuumLoot();
        tickScaffoldCleanup();
        if ((tickCount + getId()) % 40 == 0) checkInWithTable();
    }

    private void checkInWithTable() {
        if (!(level() instanceof ServerLevel sl)) return;
        BlockPos tablePos = tablePos();
        // A worker with no table is removed on its next check-in, every 40 ticks.
        if (tablePos == null) {
            discard();
            return;
        }
        // Never force-load a chunk for a heartbeat.
        if (!sl.hasChunkAt(tablePos)) return;
        if (sl.getBlockEntity(tablePos) instanceof CommandTableBlockEntity table) {
            // checkIn returning false means the table no longer accepts this worker, so it removes
            // itself.
            if (!table.checkIn(getUUID(), sl.getGameTime())) {
                discard();
            } else if (toolTier != table.getToolTier()) {
                // The table may have been tiered after this worker spawned.
                setToolTier(table.getToolTier());
            }
        } else {
            discard();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Only a real destroy (not an unload or a dimension change) scoops up clutch water and
        // stops orders. Otherwise the saved clutch position would be dropped by a mere unload.
        if (!level().isClientSide && reason.shouldDestroy()) {
            pickUpClutchWater();
            clearOrders();
        }
        BlockPos tablePos = tablePos();
        if (!level().isClientSide && reason.shouldDestroy()
                && tablePos != null
                && level() instanceof ServerLevel sl && sl.hasChunkAt(tablePos)
                && sl.getBlockEntity(tablePos) instanceof CommandTableBlockEntity table) {
            // The table is told only when its chunk is already loaded, so removing a worker never
            // loads a chunk.
            table.onWorkerGone(getUUID(), sl.getGameTime());
        }
    }

    /**
     * Keeps the worker's neighbourhood loaded while it works, so working far
     * from the player stays reliable. Checked once a second.
     */
    private void keepAreaRunning() {
        // Runs at most once per 20 ticks.
        if ((tickCount + getId()) % 20 != 0 || !(level() instanceof ServerLevel sl)) return;
        BlockPos at = blockPosition();
        // Nothing to do when the area 48 blocks out in each direction is
        // already entity-ticking.
        if (sl.isPositionEntityTicking(at.offset(48, 0, 0))
                && sl.isPositionEntityTicking(at.offset(-48, 0, 0))
                && sl.isPositionEntityTicking(at.offset(0, 0, 48))
                && sl.isPositionEntityTicking(at.offset(0, 0, -48))) {
            return; // already keeping its region going
        }
        ChunkPos chunk = new ChunkPos(at);
        // The ticket is added again every second while any of the four probe points 48 blocks out
        // is not entity-ticking.
        sl.getChunkSource().addRegionTicket(RtsTickets.WORK, chunk, 3, chunk);
    }

    /**
     * Short-range teleport to {@code stand}, when blinking is enabled, the
     * worker isn't riding, the spot is within {@code maxDistance} and has room
     * for the worker. Returns whether the worker moved.
     */
    public boolean blinkTo(BlockPos stand, double maxDistance) {
        if (!Config.WORKER_BLINK.get() || isPassenger()) return false;
        if (!(level() instanceof ServerLevel sl)) return false;
        // Squared distances avoid a square root. For example, maxDistance 8 compares against 64.
        if (distanceToSqr(Vec3.atBottomCenterOf(stand)) > maxDistance * maxDistance) return false;
        if (!WorkerActions.passable(sl, stand) || !WorkerActions.passable(sl, stand.above())) return false;
        sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 8, 0.3, 0.5, 0.3, 0.02);
        getNavigation().stop();
        teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 8, 0.3, 0.5, 0.3, 0.02);
        return true;
    }

    /** Dismisses this worker: clears orders and removes the entity. */
    public void dismiss() {
        clearOrders();
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 12, 0.3, 0.5, 0.3, 0.03);
        }
        discard();
    }

    // ---- Helpers used by orders ----

    /**
     * A fake player with a stable UUID derived from the owner's, so
     * permission checks can attribute the worker's world actions to its
     * owner. Falls back to the anonymous fake player without an owner.
     */
    public FakePlayer actionFakePlayer(ServerLevel sl) {
        if (ownerId == null) return FakePlayerFactory.getMinecraft(sl);
        // nameUUIDFromBytes is deterministic, so the same owner always maps to the same fake
        // player UUID, also across restarts.
        UUID id = UUID.nameUUIDFromBytes(("prisato:" + ownerId).getBytes(StandardCharsets.UTF_8));
        return FakePlayerFactory.get(sl, new GameProfile(id, "[PrisaTo]"));
    }

    // ---- Recall (buried and stuck means home) ----

    /** Progress was made: the worker is not wedged. */
    public void noteProgress() {
        stuckEvents = 0;
    }

    /** Counts a stuck event; after three, a buried worker is recalled home if enabled. */
    public void noteStuck() {
        stuckEvents++;
        if (stuckEvents >= 3 && Config.WORKER_RECALL.get()
                && level() instanceof ServerLevel sl && isBuried(sl)) {
            recall(sl);
        }
    }

    /** Buried: more than four blocks below the surface, with no sky view. */
    private boolean isBuried(ServerLevel sl) {
        int surface = sl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, getBlockX(), getBlockZ());
        // For example, surface 70 with the worker at y 65 gives 5, which counts as buried only
        // when the sky also can't be seen.
        return surface - getBlockY() > 4 && !sl.canSeeSky(blockPosition());
    }

    /**
     * Teleports to a random free spot with a floor near the table, trying a
     * limited number of positions.
     */
    private void recall(ServerLevel sl) {
        // Reset first, so a recall that finds no spot waits for three new stuck events instead of
        // retrying on every one.
        stuckEvents = 0;
        BlockPos home = tablePos();
        if (home == null || !sl.hasChunkAt(home)) return;
        for (int attempt = 0; attempt < 24; attempt++) {
            // nextInt(9)-4 gives -4..4 inclusive. That is at most 24 columns times 6 heights, or
            // 144 spots. If none fits, the worker stays put.
            int dx = random.nextInt(9) - 4;
            int dz = random.nextInt(9) - 4;
            for (int dy = -2; dy <= 3; dy++) {
                BlockPos c = home.offset(dx, dy, dz);
                if (WorkerActions.passable(sl, c) && WorkerActions.passable(sl, c.above())
                        && WorkerActions.hasFloor(sl, c.below())) {
                    sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 12, 0.3, 0.5, 0.3, 0.02);
                    teleportTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
                    sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 12, 0.3, 0.5, 0.3, 0.02);
                    getNavigation().stop();
                    return;
                }
            }
        }
    }

    /** After being stuck in a wall for a while, moves up to the first free spot above. */
    private void unstick() {
        if ((tickCount + getId()) % 10 != 0 || !(level() instanceof ServerLevel sl)) return;
        if (!isInWall()) { trappedTicks = 0; return; }
        trappedTicks += 10;
        // The counter grows by 10 per check, so the worker must be in a wall on four consecutive
        // checks, about 40 ticks, before it moves.
        if (trappedTicks < 40) return;
        BlockPos at = blockPosition();
        // If none of the 24 blocks above has two free spaces, nothing happens. The counter stays
        // at or above 40, so the scan retries on the next check.
        for (int dy = 1; dy <= 24; dy++) {
            BlockPos c = at.above(dy);
            if (WorkerActions.passable(sl, c) && WorkerActions.passable(sl, c.above())) {
                teleportTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
                trappedTicks = 0;
                return;
            }
        }
    }

    /**
     * The guard instinct: the nearest visible enemy in range interrupts the
     * current non-attack order and is attacked first. After a failed attack
     * this stands down for ten seconds so an unreachable enemy can't wedge
     * the worker.
     */
    private void autoDefend() {
        if (!Config.AUTO_DEFEND.get() || tickCount < autoDefendPause) return;
        // An attack in progress is never interrupted by another enemy.
        if ((tickCount + getId()) % 10 != 0 || current instanceof AttackOrder) return;
        if (!(level() instanceof ServerLevel sl)) return;
        double radius = Config.AUTO_DEFEND_RADIUS.get();
        LivingEntity enemy = sl.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(radius),
                        e -> e.isAlive() && e instanceof Enemy && !(e instanceof WorkerEntity)
                                && distanceToSqr(e) <= radius * radius
                                && getSensing().hasLineOfSight(e))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (enemy == null) return;
        // Only an interrupted move is put back. Any other interrupted order, such as area work, is
        // stopped and dropped from the queue.
        WorkerOrder interrupted = current;
        if (current != null) {
            current.stop(this);
            current = null;
        }
        // An interrupted move is resumed after the fight; the attack goes
        // to the front of the queue.
        if (interrupted instanceof MoveToOrder) {
            queue.addFirst(interrupted);
        }
        // Both orders go to the front with addFirst, so the attack, added last, ends up ahead of
        // the resumed move.
        queue.addFirst(new AttackOrder(enemy.getId(), AttackOrder.SWORD));
    }

    /**
     * While working, moves nearby dropped items into the table; what doesn't
     * fit stays on the ground. Idle workers leave drops alone.
     */
    private void vacuumLoot() {
        // Only working workers vacuum, every 10 ticks, within 2.5 blocks horizontally and 1
        // vertically.
        if (isIdle() || (tickCount + getId()) % 10 != 0 || !(level() instanceof ServerLevel sl)) return;
        CommandTableBlockEntity table = table(sl);
        if (table == null) return;
        for (ItemEntity item : sl.getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(2.5, 1.0, 2.5), e -> e.isAlive() && !e.hasPickUpDelay())) {
            // A copy is offered, so the ground entity changes only through discard or setItem.
            ItemStack rest = table.insert(item.getItem().copy());
            if (rest.isEmpty()) {
                item.discard();
            } else {
                item.setItem(rest);
            }
        }
    }

    /** Registers a scaffold the caller just placed, for contact tracking. */
    public void trackScaffold(BlockPos pos) {
        // placedAt is game time, which SCAFFOLD_DECAY_TICKS is measured against.
        scaffolds.add(new ScaffoldMark(pos, level().getGameTime()));
    }

    /**
     * Clears scaffolds nobody is using. Contact is checked over the
     * scaffold's box, slightly widened and extended half a block up so that
     * anyone standing on it counts.
     */
    private void tickScaffoldCleanup() {
        if (scaffolds.isEmpty() || (tickCount + getId()) % 4 != 0
                || !(level() instanceof ServerLevel sl)) return;
        long now = sl.getGameTime();
        Iterator<ScaffoldMark> it = scaffolds.iterator();
        while (it.hasNext()) {
            ScaffoldMark mark = it.next();
            // A mark stops being tracked when its chunk isn't loaded or its block is no longer a
            // scaffold. The block itself is left as it is.
            if (!sl.hasChunkAt(mark.pos) || !sl.getBlockState(mark.pos).is(ModRegistry.SCAFFOLD.get())) {
                it.remove();
                continue;
            }
            // A block box is 1×1×1. Widened by 0.05 on each side it is 1.1 wide. Extended 0.5 up
            // it spans pos.y to pos.y+1.5, so the feet of someone standing on top (at pos.y+1)
            // fall inside it.
            AABB contact = new AABB(mark.pos).inflate(0.05, 0.0, 0.05).expandTowards(0.0, 0.5, 0.0);
            boolean inUse = !sl.getEntitiesOfClass(LivingEntity.class, contact,
                    e -> e instanceof WorkerEntity || e instanceof Player).isEmpty();
            if (inUse) {
                mark.touched = true;
                continue;
            }
            // A scaffold that was once touched goes as soon as nobody is on it. An untouched one
            // lasts more than 100 ticks, about 5 seconds at 20 ticks per second.
            if (mark.touched || now - mark.placedAt > SCAFFOLD_DECAY_TICKS) {
                sl.destroyBlock(mark.pos, false); // no drops
                it.remove();
            }
        }
    }

    /**
     * Deploys water while falling onto land from a height. Water or lava
     * below suppresses the clutch. Two response styles:
     * <ul>
     *   <li><b>Real water</b>: places a {@link Blocks#WATER} source block on
     *       the landing spot. The water is scooped back up a few ticks after
     *       landing, or after a timeout. Suppressed in dimensions where water
     *       evaporates.</li>
     *   <li><b>Splash puff</b>: no world block, just splash particles and
     *       bucket sounds.</li>
     * </ul>
     */
    private void tickClutch() {
        if (!Config.WATER_CLUTCH.get()) {
            // Switching the clutch off also scoops back any water already placed.
            pickUpClutchWater();
            clutchArmed = false;
            return;
        }
        if (Config.REAL_CLUTCH_WATER.get()) {
            tickRealClutch();
        } else {
            tickSplashClutch();
        }
    }

    /** Splash and bubble particles at the given position. */
    private void splash(ServerLevel sl, double x, double y, double z) {
        sl.sendParticles(ParticleTypes.SPLASH, x, y, z, 24, 0.35, 0.1, 0.35, 0.2);
        sl.sendParticles(ParticleTypes.BUBBLE, x, y + 0.2, z, 8, 0.3, 0.2, 0.3, 0.05);
    }

    /** Splash clutch: effects only; nothing stays in the world. */
    private void tickSplashClutch() {
        if (!(level() instanceof ServerLevel sl)) return;
        if (clutchArmed) {
            clutchArmedTicks++;
            // An armed splash fires on landing or on entering water. After 200 ticks it fires
            // anyway, so a worker can never stay armed forever.
            if (onGround() || isInWater() || clutchArmedTicks > 200) {
                splash(sl, getX(), getY(), getZ());
                sl.playSound(null, blockPosition(), SoundEvents.BUCKET_FILL, SoundSource.NEUTRAL, 1f, 1f);
                clutchArmed = false;
            }
            return;
        }
        // The worker must be airborne, out of fluids, and moving down faster than 0.1 blocks per
        // tick.
        if (onGround() || isInWater() || isInLava() || getDeltaMovement().y > -0.1) return;
        // Looks further ahead the faster the worker falls, and never less than 3 blocks. For
        // example, y-speed -1.7 gives ceil(1.7)+2 = 4 blocks.
        int look = Math.max(3, (int) Math.ceil(-getDeltaMovement().y) + 2);
        BlockPos feet = blockPosition();
        for (int i = 1; i <= look; i++) {
            BlockPos below = feet.below(i);
            BlockState state = sl.getBlockState(below);
            // Water or lava anywhere above the first solid block cancels the clutch for this tick.
            if (state.getFluidState().is(FluidTags.WATER) || state.getFluidState().is(FluidTags.LAVA)) return;
            if (!state.getCollisionShape(sl, below).isEmpty()) {
                // This is the distance from the feet to the top face of the first solid block
                // below.
                double remaining = getY() - (below.getY() + 1.0);
                // The clutch arms only when the total fall (already fallen plus still to fall)
                // reaches 3.2 blocks. For example, 2.0 fallen and 1.5 remaining gives 3.5, which
                // arms it; 1.0 and 1.5 gives 2.5, which doesn't.
                if (fallDistance + remaining >= 3.2 && !WorkerActions.dangerous(state)) {
                    clutchArmed = true;
                    clutchArmedTicks = 0;
                    swing(InteractionHand.MAIN_HAND);
                    sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BUCKET_EMPTY, SoundSource.NEUTRAL, 1f, 1f);
                    splash(sl, getX(), below.getY() + 1.1, getZ());
                }
                // The scan stops at the first solid block whether or not the clutch armed, so a
                // short drop never looks past the floor.
                return;
            }
        }
    }

    /** Real-water clutch: the worker lands in placed water, which is scooped back up. */
    private void tickRealClutch() {
        if (clutchWater != null) {
            clutchTicks++;
            // Placed water stays at least 9 ticks once the worker is on the ground, and never more
            // than 60 ticks.
            if ((onGround() && clutchTicks > 8) || clutchTicks > 60) pickUpClutchWater();
            return;
        }
        if (onGround() || isInWater() || isInLava() || getDeltaMovement().y > -0.1) return;
        if (!(level() instanceof ServerLevel sl)) return;
        if (sl.dimensionType().ultraWarm()) return; // water would evaporate
        int look = Math.max(3, (int) Math.ceil(-getDeltaMovement().y) + 2);
        BlockPos feet = blockPosition();
        for (int i = 1; i <= look; i++) {
            BlockPos below = feet.below(i);
            BlockState state = sl.getBlockState(below);
            if (state.getFluidState().is(FluidTags.WATER) || state.getFluidState().is(FluidTags.LAVA)) return;
            if (!state.getCollisionShape(sl, below).isEmpty()) {
                double remaining = getY() - (below.getY() + 1.0);
                BlockPos land = below.above();
                BlockState landState = sl.getBlockState(land);
                // Water is placed only where the landing block is air or replaceable, so no
                // existing block is overwritten.
                if (fallDistance + remaining >= 3.2 && (landState.isAir() || landState.canBeReplaced())) {
                    // 11 is Block.UPDATE_ALL_IMMEDIATE: neighbours are updated and clients are
                    // told at once.
                    sl.setBlock(land, Blocks.WATER.defaultBlockState(), 11);
                    sl.playSound(null, land, SoundEvents.BUCKET_EMPTY, SoundSource.NEUTRAL, 1f, 1f);
                    swing(InteractionHand.MAIN_HAND);
                    clutchWater = land;
                    clutchTicks = 0;
                }
                return;
            }
        }
    }

    /** Scoops the deployed water back up (idempotent). */
    private void pickUpClutchWater() {
        if (clutchWater == null) return;
        if (level() instanceof ServerLevel sl && sl.hasChunkAt(clutchWater)) {
            BlockState state = sl.getBlockState(clutchWater);
            // Only a water source still sitting on the spot is removed. Anything that has replaced
            // it is left alone.
            if (state.is(Blocks.WATER) && state.getFluidState().isSource()) {
                sl.setBlock(clutchWater, Blocks.AIR.defaultBlockState(), 11);
                sl.playSound(null, clutchWater, SoundEvents.BUCKET_FILL, SoundSource.NEUTRAL, 1f, 1f);
            }
        }
        // The position is forgotten even when its chunk isn't loaded, so the water is not scooped
        // up later.
        clutchWater = null;
    }

    // ---- Persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        BlockPos tablePos = tablePos();
        if (tablePos != null) {
            tag.putBoolean("HasTable", true);
            tag.putInt("TableX", tablePos.getX());
            tag.putInt("TableY", tablePos.getY());
            tag.putInt("TableZ", tablePos.getZ());
        }
        if (ownerId != null) tag.putUUID("OwnerId", ownerId);
        tag.putString("ToolTier", toolTier.name());
        if (clutchWater != null) {
            // Saved so water placed just before a save can still be scooped up after loading.
            tag.putInt("ClutchX", clutchWater.getX());
            tag.putInt("ClutchY", clutchWater.getY());
            tag.putInt("ClutchZ", clutchWater.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no HasTable flag the worker is loaded unbound and removes itself at its next
        // check-in.
        if (tag.getBoolean("HasTable")) {
            entityData.set(DATA_TABLE, Optional.of(new BlockPos(
                    tag.getInt("TableX"), tag.getInt("TableY"), tag.getInt("TableZ"))));
        } else {
            entityData.set(DATA_TABLE, Optional.empty());
        }
        ownerId = tag.hasUUID("OwnerId") ? tag.getUUID("OwnerId") : null;
        toolTier = ToolTier.byName(tag.getString("ToolTier"));
        applyTierStats();
        clutchWater = tag.contains("ClutchX")
                ? new BlockPos(tag.getInt("ClutchX"), tag.getInt("ClutchY"), tag.getInt("ClutchZ"))
                : null;
        // After loading, placed water gets a fresh timeout of up to 60 ticks.
        clutchTicks = 0;
    }
}
