// Stand-in for Minecraft's LivingEntity (host not available here): health and attributes, damage (posting NeoForge's damage and fall events), equipment, walking physics, jumping.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float yHeadRot;
    /** Walking input: sideways and forward, in blocks per tick along the body's facing. */
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    protected boolean dead;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    public boolean swinging;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        supplier = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.GRAVITY).add(Attributes.STEP_HEIGHT);
    }

    // ---- attributes and health ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(i -> { }, a));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0; }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
        } else {
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        lastHurt = amount;
        Entity attacker = source.getEntity();
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Takes the amount straight off health in this stub, whereas the game first reduces it by
     * armor, protection enchantments and absorption hearts.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (amount > 0) setHealth(getHealth() - amount);
    }

    /**
     * Unlike the game, this stub skips the KNOCKBACK_RESISTANCE scaling of strength and does not
     * post NeoForge's LivingKnockBackEvent.
     */
    public void knockback(double strength, double x, double z) {
        if (x * x + z * z < 1.0E-5) return;
        Vec3 v = getDeltaMovement();
        Vec3 away = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - away.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - away.z);
    }

    /**
     * Only marks the entity dead in this stub, whereas the game also posts NeoForge's
     * LivingDeathEvent, which can cancel the death, and drops loot.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) return false;
        // The safe distance is fixed at 3 here, so a 7.5-block fall at multiplier 1 gives
        // ceil(4.5) = 5. The game reads it from SAFE_FALL_DISTANCE and also scales by
        // FALL_DAMAGE_MULTIPLIER.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    // ---- movement ----

    public void setZza(float zza) { this.zza = zza; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    /**
     * Fixed in this stub, whereas the game derives it from the JUMP_STRENGTH attribute, the
     * block's jump factor and jump boost.
     */
    protected float getJumpPower() { return 0.42F; }

    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, getJumpPower(), v.z);
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) swinging = false;
        if (isDeadOrDying()) tickDeath();
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (isDeadOrDying()) {
            jumping = false;
            xxa = 0;
            zza = 0;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        if (jumping) {
            if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            } else if (isInWater() || isInLava()) {
                setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
            }
        } else {
            noJumpDelay = 0;
        }
        if (isPassenger()) {
            setDeltaMovement(Vec3.ZERO);
        } else {
            travel(new Vec3(xxa, yya, zza));
        }
    }

    protected void serverAiStep() {
    }

    /** Walks by the input along the facing (or slides on), moves with collision, then gravity and drag. */
    public void travel(Vec3 input) {
        boolean fluid = isInWater() || isInLava();
        Vec3 v = getDeltaMovement();
        double mx;
        double mz;
        // Input replaces the horizontal velocity outright here, whereas the game adds the input,
        // scaled by walking speed and block friction, to the current velocity.
        if (input.x != 0 || input.z != 0) {
            double sin = Math.sin(Math.toRadians(getYRot()));
            double cos = Math.cos(Math.toRadians(getYRot()));
            double f = fluid ? 0.5 : 1.0;
            mx = (input.x * cos - input.z * sin) * f;
            mz = (input.z * cos + input.x * sin) * f;
        } else {
            double friction = onGround() ? 0.546 : 0.91;
            mx = v.x * friction;
            mz = v.z * friction;
        }
        setDeltaMovement(mx, v.y, mz);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 after = getDeltaMovement();
        double vy = fluid ? after.y * 0.8 - 0.02 : (after.y - getGravity()) * 0.98;
        setDeltaMovement(after.x, vy, after.z);
    }

    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && !isRemoved()) {
            moveTo(vehicle.getX(), vehicle.getBoundingBox().maxY, vehicle.getZ());
        }
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Assigns the saved value without clamping to max health, unlike the game, which loads it
        // through setHealth.
        if (tag.contains("Health")) health = tag.getFloat("Health");
        deathTime = tag.getShort("DeathTime");
    }
}
