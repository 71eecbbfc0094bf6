// Stand-in for Minecraft's AbstractArrow (host not available here): flies with gravity 0.05 and drag 0.99, posts ProjectileImpactEvent before each hit, damages what it hits by speed times base damage, sticks in blocks.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    protected boolean inGround;
    private int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }
    public void setCritArrow(boolean crit) { critArrow = crit; }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            // A stuck arrow stays put until it despawns, while Minecraft's arrow falls again when
            // the block it sits in is removed.
            if (++inGroundTime >= 1200) discard();
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        List<HitResult> hits = new ArrayList<>();
        EntityHitResult entityHit = findHitEntity(from, blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation());
        if (entityHit != null) hits.add(entityHit);
        if (blockHit.getType() != HitResult.Type.MISS) hits.add(blockHit);
        for (HitResult hit : hits) {
            if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) continue;
            onHit(hit);
            break;
        }
        if (isRemoved() || inGround) return;
        double drag = isInWater() ? 0.6 : 0.99;
        setPos(to);
        setDeltaMovement(getDeltaMovement().scale(drag));
        applyGravity();
        updateRotation();
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        // Only living entities are candidates, so this stub's arrows pass through end crystals,
        // boats and other non-living targets that Minecraft's arrows can hit.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().expandTowards(to.x - from.x, to.y - from.y, to.z - from.z).inflate(1.0), this::canHitEntity)) {
            Vec3 at = e.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < bestDistance) {
                bestDistance = from.distanceToSqr(at);
                best = new EntityHitResult(e, at);
            }
        }
        return best;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.max(0, getDeltaMovement().length() * baseDamage));
        if (critArrow) damage += random.nextInt(damage / 2 + 2);
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 dir = getDeltaMovement().normalize();
        setPos(result.getLocation().subtract(dir.scale(0.05)));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    /**
     * Only DISALLOWED exists and nothing here lets a player collect an arrow, unlike Minecraft's
     * ALLOWED and CREATIVE_ONLY modes.
     */
    public enum Pickup { DISALLOWED }
}
