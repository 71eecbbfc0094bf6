// Stand-in for Minecraft's Entity (host not available here): position, box, motion, collision with full-cube collision blocks, riding, save data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    public int tickCount;
    public boolean noPhysics;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private boolean invulnerable;
    private boolean noGravity;
    private Component customName;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    // ---- identity ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    // ---- position and rotation ----

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public BlockPos blockPosition() { return blockPosition; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * partialTick is ignored here and in getViewVector; Minecraft interpolates between the
     * previous and current position and rotation.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public AABB getBoundingBox() { return bb; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        float w = getBbWidth() / 2f;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
        // Passengers are moved along at once here; Minecraft's setPos only sets this entity's
        // position and box, and seats passengers later through positionRider in their ride tick.
        for (Entity passenger : passengers) positionRider(passenger);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
        fallDistance = 0;
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    /** The block (or nothing) this entity looks at within the distance. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    protected double getDefaultGravity() { return 0; }
    public final double getGravity() { return noGravity ? 0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0) deltaMovement = deltaMovement.add(0, -g, 0);
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        if (isInWater()) fallDistance = 0;
    }

    /** Runs a passenger's tick, then seats it on its vehicle again. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    /** Moves by the motion, stopped by the cells whose block state collides (as full cubes). */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        // The mover type is not read and only blocks stop the box; Minecraft's move also collides
        // with entities such as boats and the world border, and steps up ledges.
        AABB box = getBoundingBox();
        List<AABB> solids = collisionCells(box.expandTowards(motion.x, motion.y, motion.z));
        double dy = motion.y;
        for (AABB s : solids) dy = clip(1, s, box, dy);
        box = box.move(0, dy, 0);
        double dx = motion.x;
        double dz = motion.z;
        if (Math.abs(dx) < Math.abs(dz)) {
            for (AABB s : solids) dz = clip(2, s, box, dz);
            box = box.move(0, 0, dz);
            for (AABB s : solids) dx = clip(0, s, box, dx);
        } else {
            for (AABB s : solids) dx = clip(0, s, box, dx);
            box = box.move(dx, 0, 0);
            for (AABB s : solids) dz = clip(2, s, box, dz);
        }
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        onGround = verticalCollision && motion.y < 0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        Vec3 v = deltaMovement;
        // Any vertical hit zeroes the y motion here; Minecraft asks the block underneath through
        // updateEntityAfterFallOn, which lets slime blocks and beds bounce.
        deltaMovement = new Vec3(dx != motion.x ? 0 : v.x, dy != motion.y ? 0 : v.y, dz != motion.z ? 0 : v.z);
        if (isInWater()) {
            fallDistance = 0;
        } else if (onGround) {
            if (fallDistance > 0) {
                BlockPos on = BlockPos.containing(getX(), getY() - 0.2, getZ());
                BlockState state = level.getBlockState(on);
                state.getBlock().fallOn(level, state, on, this, fallDistance);
            }
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    private List<AABB> collisionCells(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x <= (int) Math.floor(area.maxX); x++) {
            for (int y = (int) Math.floor(area.minY); y <= (int) Math.floor(area.maxY); y++) {
                for (int z = (int) Math.floor(area.minZ); z <= (int) Math.floor(area.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) out.add(new AABB(p));
                }
            }
        }
        return out;
    }

    private static double min(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    /** How far the box may move along the axis before it touches the solid box. */
    private static double clip(int axis, AABB solid, AABB box, double d) {
        for (int other = 0; other < 3; other++) {
            if (other != axis && (max(box, other) <= min(solid, other) + 1e-7 || min(box, other) >= max(solid, other) - 1e-7)) {
                return d;
            }
        }
        if (d > 0 && max(box, axis) <= min(solid, axis) + 1e-7) return Math.min(d, min(solid, axis) - max(box, axis));
        if (d < 0 && min(box, axis) >= max(solid, axis) - 1e-7) return Math.max(d, max(solid, axis) - min(box, axis));
        return d;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Passengers take no share of the fall here; Minecraft's Entity passes the fall on to each
        // passenger.
        return false;
    }

    public boolean isInWater() { return touching(FluidTags.WATER); }
    public boolean isInLava() { return touching(FluidTags.LAVA); }

    private boolean touching(TagKey<Fluid> fluid) {
        // Any cell holding a fluid of the tag counts, however shallow; Minecraft counts a cell
        // only where the fluid surface reaches the box, and refreshes this once a tick.
        AABB box = getBoundingBox().deflate(0.001);
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).getFluidState().is(fluid)) return true;
                }
            }
        }
        return false;
    }

    /** Whether the eyes are inside a collision block. */
    public boolean isInWall() {
        if (noPhysics) return false;
        // Any cell with a collision shape counts; Minecraft asks isSuffocating and intersects the
        // real shape, so glass, which collides but does not suffocate, counts here and not there.
        double r = getBbWidth() * 0.4;
        int y = (int) Math.floor(getEyeY());
        for (int x = (int) Math.floor(getX() - r); x <= (int) Math.floor(getX() + r); x++) {
            for (int z = (int) Math.floor(getZ() - r); z <= (int) Math.floor(getZ() + r); z++) {
                BlockPos p = new BlockPos(x, y, z);
                if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return true;
            }
        }
        return false;
    }

    // ---- damage and removal ----

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * The flag blocks every source here; Minecraft lets sources tagged to bypass invulnerability,
     * and creative players, through.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }

    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        // Only the removal flag and riding links change; Minecraft's Entity also calls its level
        // callback, which takes the entity out of the level.
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) stopRiding();
        ejectPassengers();
    }

    public int getMaxFallDistance() { return 3; }

    /** A player touches this entity (item pickup). */
    public void playerTouch(Player player) {
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) return false;
        }
        // Only the vehicle is asked; Minecraft also asks the rider's canRide, which refuses a
        // sneaking rider or one on boarding cooldown.
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() { removeVehicle(); }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public LivingEntity getControllingPassenger() { return null; }

    public Entity getControlledVehicle() {
        return vehicle != null && vehicle.getControllingPassenger() == this ? vehicle : null;
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // Every passenger sits at one point straight above the feet; Minecraft takes a point per
        // passenger index and turns it with the vehicle's yaw.
        return new Vec3(getX(), getY() + type.getPassengerAttachment(), getZ());
    }

    protected void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) passenger.setPos(getPassengerRidingPosition(passenger));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }
}
