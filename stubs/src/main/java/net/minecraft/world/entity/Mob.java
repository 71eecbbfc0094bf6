// Stand-in for Minecraft's Mob (host not available here): controls, navigation and kept goals; each server tick runs navigation, the subclass AI step, then the move, look and jump controls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        sensing = new Sensing(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** While steering a mob it rides, the vehicle's navigation and controls are used. */
    public PathNavigation getNavigation() {
        return getControlledVehicle() instanceof Mob vehicle ? vehicle.getNavigation() : navigation;
    }

    public MoveControl getMoveControl() {
        return getControlledVehicle() instanceof Mob vehicle ? vehicle.getMoveControl() : moveControl;
    }

    public JumpControl getJumpControl() {
        return getControlledVehicle() instanceof Mob vehicle ? vehicle.getJumpControl() : jumpControl;
    }

    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Mob rider ? rider : null;
    }

    @Override
    protected final void serverAiStep() {
        if (navigation.canFloat() && (isInWater() || isInLava())) jumpControl.jump();
        // Goals and sensing are never ticked in this stub, whereas the game ticks sensing, the
        // target selector and the goal selector before navigation.
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    public boolean doHurtTarget(Entity target) {
        // Deals only ATTACK_DAMAGE, whereas the game also adds enchantment damage and
        // ATTACK_KNOCKBACK.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    /** Mobs drop nothing on death here, so the chance is not kept. */
    public void setDropChance(EquipmentSlot slot, float chance) { }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
    }
}
