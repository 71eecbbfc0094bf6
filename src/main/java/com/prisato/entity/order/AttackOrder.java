/*
 * Drives a worker through one attack order, advanced by repeated tick calls until it returns done
 * or failed. Each tick first advances the fuse of any placed crystal and counts down the single
 * shared cooldown, then takes the creature route (target looked up by id) or the point route
 * (nearest hostile near the spot). Both routes end in sword, ranged or approach, which stand and
 * strike, fire, back off, or walk while counting stuck checks. While the crystal field is set no
 * further ranged shot is fired, and finishing waits for it to detonate. Failures set failReason,
 * which failureReason returns.
 */
package com.prisato.entity.order;

import com.prisato.Config;
import com.prisato.entity.Ballistics;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.WorkerTools;
import com.prisato.util.ToolTier;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Engage one creature or shell a point. Three styles, chosen by {@code style}:
 * <ul>
 *   <li>{@link #SWORD}: close and melee;</li>
 *   <li>{@link #BOW}: shoot an arrow along a predicted aim (see {@link Ballistics});</li>
 *   <li>{@link #CRYSTAL}: place an End Crystal at the target and detonate it after a short fuse,
 *       dealing damage with no block damage. When the server config disallows crystal attacks,
 *       this style behaves like melee.</li>
 * </ul>
 */
public class AttackOrder implements WorkerOrder {
    /**
     * Style codes; in every switch here, any value other than BOW or CRYSTAL takes the melee
     * branch.
     */
    public static final int SWORD = 0;
    public static final int BOW = 1;
    public static final int CRYSTAL = 2;

    /**
     * Squared so it compares directly with distanceToSqr: 2.7 blocks gives 7.29.
     */
    private static final double HIT_RANGE_SQ = 2.7 * 2.7;
    /**
     * Melee and bow cooldowns, in ticks, both loaded into the one cooldown counter that crystals
     * also use.
     */
    private static final int HIT_COOLDOWN = 12;
    private static final int BOW_COOLDOWN = 22;
    /** Ticks between ender crystal throws. */
    private static final int CRYSTAL_COOLDOWN = 50;
    /** Ticks a thrown crystal fuses before detonating. */
    private static final int CRYSTAL_FUSE = 14;
    /** Blast radius of a detonated crystal. */
    private static final double CRYSTAL_RADIUS = 6.0;
    /**
     * Passed both to Ballistics.aim and to arrow.shoot, so the predicted lead matches the speed
     * the arrow actually flies at.
     */
    private static final double ARROW_SPEED = 3.0;
    /** Minimum bow engagement distance; closer than this the worker melees or backs off. */
    private static final double BOW_MIN_RANGE = 3.0;
    /**
     * Squared in ranged: 26 blocks gives 676.
     */
    private static final double BOW_MAX_RANGE = 26.0;
    /**
     * Half-width of the scan box around the point, so hostiles are searched in a 16-block cube,
     * not a sphere.
     */
    private static final double SCAN_RADIUS = 8.0;
    /** Shots available for a point attack before the order completes. */
    private static final int POINT_SHOTS_BOW = 8;
    /**
     * A crystal point order gets 2 shots, a bow point order 8.
     */
    private static final int POINT_SHOTS_CRYSTAL = 2;
    /**
     * At 20 ticks per second this is 90 seconds before the order gives up.
     */
    private static final int MAX_TICKS = 1800;

    /** Entity id of the target, or {@code -1} for a point attack. */
    private final int targetId;
    /** Where the order points, or {@code null} when aiming at a live creature. */
    private final Vec3 point;
    private final int style;

    /**
     * Counts tick calls; approach uses it to pace repathing and stuck checks.
     */
    private int ticks;
    private int cooldown;
    private int stuckChecks;
    /**
     * Best distance seen so far by approach; a later check must beat it by more than 1 to count as
     * progress.
     */
    private double bestDistSq = Double.MAX_VALUE;
    /**
     * Only point attacks spend shots; the creature constructor leaves this at 0 and nothing reads
     * it on that route.
     */
    private int shotsLeft;
    private String failReason;
    private String targetName = "target";

    /** The crystal currently placed, if any. */
    private EndCrystal crystal;
    /**
     * Ticks left before the placed crystal detonates, counted down in tickCrystal.
     */
    private int fuse;

    public AttackOrder(int targetId, int style) {
        this.targetId = targetId;
        this.point = null;
        this.style = style;
    }

    private AttackOrder(Vec3 point, int style) {
        this.targetId = -1;
        this.point = point;
        this.style = style;
        // Uses the style given here, which atPoint has already narrowed to CRYSTAL or BOW.
        this.shotsLeft = style == CRYSTAL ? POINT_SHOTS_CRYSTAL : POINT_SHOTS_BOW;
    }

    /**
     * Shell a fixed point with a limited number of shots. Any style other than crystal is
     * turned into bow.
     */
    public static AttackOrder atPoint(Vec3 point, int style) {
        return new AttackOrder(point, style == CRYSTAL ? CRYSTAL : BOW);
    }

    /**
     * True for bow and sword; for crystal it reads the config on every call, so a config change
     * takes effect in the middle of an order.
     */
    private boolean crystalAllowed() {
        return style != CRYSTAL || Config.ALLOW_CRYSTAL_ATTACK.get();
    }

    private int effectiveStyle() {
        return crystalAllowed() ? style : SWORD;
    }

    @Override
    public void start(WorkerEntity w) {
        // Shows the item for the style actually used, so a disallowed crystal order shows a sword.
        switch (effectiveStyle()) {
            case BOW -> WorkerTools.show(w, new ItemStack(Items.BOW));
            case CRYSTAL -> WorkerTools.show(w, new ItemStack(Items.END_CRYSTAL));
            default -> WorkerTools.show(w, WorkerTools.sword(w.toolTier()));
        }
    }

    @Override
    public Status tick(WorkerEntity w) {
        // Pre-increment, so the first call sees 1 and the 1801st call fails.
        if (++ticks > MAX_TICKS) {
            failReason = "took too long";
            return Status.FAILED;
        }
        // Outside a server level nothing else runs, though ticks still counts toward the limit.
        if (!(w.level() instanceof ServerLevel level)) {
            return Status.RUNNING;
        }
        // The fuse advances before any target check, so a crystal still detonates after its target
        // has died or the shots have run out.
        tickCrystal(level, w);
        if (cooldown > 0) cooldown--;

        return point != null ? tickPoint(w, level) : tickCreature(w, level);
    }

    private Status tickCreature(WorkerEntity w, ServerLevel level) {
        Entity found = level.getEntity(targetId);
        if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            // Target gone; let a lingering crystal detonate before finishing.
            return crystal == null ? Status.DONE : Status.RUNNING;
        }
        targetName = target.getName().getString();
        double distSq = w.distanceToSqr(target);
        // 70 blocks, squared to 4900.
        if (distSq > 70 * 70) {
            failReason = "target too far away";
            return Status.FAILED;
        }
        w.getLookControl().setLookAt(target, 30, 30);

        // Aims at 60% of the body height, for example 1.08 above the feet for a 1.8-tall creature;
        // crystals are placed at the feet instead.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.6, 0);
        return switch (effectiveStyle()) {
            case BOW -> ranged(w, level, aim, target, distSq, false);
            case CRYSTAL -> ranged(w, level, target.position(), target, distSq, true);
            default -> sword(w, target, distSq);
        };
    }

    /**
     * Within reach it stands still and strikes only when the cooldown has run out; otherwise it
     * walks in at speed 1.15.
     */
    private Status sword(WorkerEntity w, LivingEntity target, double distSq) {
        if (distSq <= HIT_RANGE_SQ) {
            w.getNavigation().stop();
            if (cooldown <= 0) {
                w.swing(InteractionHand.MAIN_HAND);
                w.doHurtTarget(target);
                cooldown = HIT_COOLDOWN;
            }
            return Status.RUNNING;
        }
        return approach(w, target.position(), w.distanceToSqr(target), 1.15);
    }

    private Status tickPoint(WorkerEntity w, ServerLevel level) {
        if (shotsLeft <= 0) {
            return crystal == null ? Status.DONE : Status.RUNNING;
        }
        // Track the nearest hostile near the clicked spot, or fall back to the spot itself.
        LivingEntity nearest = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(SCAN_RADIUS),
                e -> e.isAlive() && e instanceof Enemy
                        && !(e instanceof WorkerEntity) && !(e instanceof Player))
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(point)))
                .orElse(null);

        Vec3 aim;
        if (nearest != null) {
            targetName = nearest.getName().getString();
            // Reading the raw style is harmless here: when crystals are disallowed, the sword
            // branch below returns before this aim is used.
            aim = style == CRYSTAL ? nearest.position()
                    : nearest.position().add(0, nearest.getBbHeight() * 0.6, 0);
        } else {
            targetName = "the target area";
            aim = point;
        }
        double distSq = w.distanceToSqr(aim);
        w.getLookControl().setLookAt(aim.x, aim.y, aim.z);
        if (effectiveStyle() == SWORD) {
            // Crystals disallowed: melee the hostile there; a sword has nothing to hit at a bare spot.
            return nearest == null ? Status.DONE : sword(w, nearest, w.distanceToSqr(nearest));
        }
        return ranged(w, level, aim, nearest, distSq, effectiveStyle() == CRYSTAL);
    }

    private Status ranged(WorkerEntity w, ServerLevel level, Vec3 aim, LivingEntity creature,
                          double distSq, boolean crystalStyle) {
        // Crystal window is 5 to 14 blocks (25 to 196 squared); bow window is 3 to 26 blocks (9 to
        // 676).
        double minSq = crystalStyle ? 5 * 5 : BOW_MIN_RANGE * BOW_MIN_RANGE;
        double maxSq = crystalStyle ? 14 * 14 : BOW_MAX_RANGE * BOW_MAX_RANGE;
        // Crystals skip the line-of-sight test because they are placed directly at the aim point.
        boolean clear = crystalStyle || clearLine(level, w, aim);

        if (distSq >= minSq && distSq <= maxSq && clear) {
            w.getNavigation().stop();
            // Checking crystal == null here also holds back arrows while a crystal is still
            // fusing.
            if (cooldown <= 0 && crystal == null) {
                if (crystalStyle) {
                    throwCrystal(w, level, aim);
                    cooldown = CRYSTAL_COOLDOWN;
                } else {
                    shoot(w, level, aim, creature == null ? Vec3.ZERO : motionOf(creature));
                    cooldown = BOW_COOLDOWN;
                }
                // For example, a bow point order fires its 8th shot here, keeps running, and
                // tickPoint then reports done once no crystal is pending.
                if (point != null) shotsLeft--;
            }
            return Status.RUNNING;
        }
        if (distSq < minSq) {
            // Too close to hold still; a live-target attack falls back to melee.
            if (creature != null && !crystalStyle && cooldown <= 0) {
                w.swing(InteractionHand.MAIN_HAND);
                w.doHurtTarget(creature);
                cooldown = HIT_COOLDOWN;
                return Status.RUNNING;
            }
            // Retreats 6 blocks horizontally directly away from the aim point, keeping the
            // worker's current height.
            Vec3 away = w.position().subtract(aim).normalize().scale(6);
            w.getNavigation().moveTo(w.getX() + away.x, w.getY(), w.getZ() + away.z, 1.2);
            return Status.RUNNING;
        }
        // Out of range, or no clear line within range: walk toward the aim point at speed 1.1.
        return approach(w, aim, distSq, 1.1);
    }

    /**
     * Traces from the eyes to the aim point against block collision shapes, ignoring fluids. The
     * line counts as clear if nothing is hit, or if the hit lies within about 1.22 blocks (1.5
     * squared) of the aim, so a target standing against a wall is still shot.
     */
    private boolean clearLine(ServerLevel level, WorkerEntity w, Vec3 aim) {
        HitResult hit = level.clip(new ClipContext(w.getEyePosition(), aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, w));
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(aim) < 1.5;
    }

    /**
     * Repaths on ticks 1, 11, 21 and so on, or whenever navigation is idle. Every 20 ticks the
     * distance must beat the best so far by more than 1; for example, a best of 100 and a current
     * 99.5 counts as stuck. Five stuck checks in a row, which takes 100 ticks, fail the order.
     */
    private Status approach(WorkerEntity w, Vec3 to, double distSq, double speed) {
        if (ticks % 10 == 1 || w.getNavigation().isDone()) {
            w.getNavigation().moveTo(to.x, to.y, to.z, speed);
        }
        if (ticks % 20 == 0) {
            if (distSq > bestDistSq - 1.0) {
                if (++stuckChecks >= 5) {
                    failReason = "cannot get in range";
                    return Status.FAILED;
                }
            } else {
                bestDistSq = distSq;
                stuckChecks = 0;
            }
        }
        return Status.RUNNING;
    }

    /** Motion for prediction; targets off the ground contribute their full vector. */
    private static Vec3 motionOf(LivingEntity e) {
        Vec3 m = e.getDeltaMovement();
        // A grounded target's vertical velocity is ignored.
        return e.onGround() ? new Vec3(m.x, 0, m.z) : m;
    }

    private void shoot(WorkerEntity w, ServerLevel level, Vec3 aim, Vec3 motion) {
        Arrow arrow = EntityType.ARROW.create(level);
        if (arrow == null) return;
        // Launches from just below eye height.
        Vec3 from = new Vec3(w.getX(), w.getEyeY() - 0.1, w.getZ());
        arrow.setOwner(w);
        arrow.setPos(from.x, from.y, from.z);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        // Base damage is 2.5 for a netherite worker and 2.0 for any other tier.
        arrow.setBaseDamage(w.toolTier() == ToolTier.NETHERITE ? 2.5 : 2.0);
        arrow.setCritArrow(true);
        Vec3 dir = Ballistics.aim(from, aim, motion, ARROW_SPEED);
        // The 0.6 is the spread applied by shoot, so arrows scatter slightly around the predicted
        // line.
        arrow.shoot(dir.x, dir.y, dir.z, (float) ARROW_SPEED, 0.6F);
        level.addFreshEntity(arrow);
        w.swing(InteractionHand.MAIN_HAND);
        // Pitch is 1 divided by a random value between 0.8 and 1.2, which gives about 0.83 to
        // 1.25.
        level.playSound(null, w.getX(), w.getY(), w.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL,
                1.0F, 1.0F / (level.random.nextFloat() * 0.4F + 0.8F));
    }

    /**
     * The crystal is marked invulnerable and stored in crystal, with fuse reset; the blast itself
     * comes only from tickCrystal.
     */
    private void throwCrystal(WorkerEntity w, ServerLevel level, Vec3 at) {
        EndCrystal c = new EndCrystal(level, at.x, at.y, at.z);
        c.setShowBottom(false);
        c.setInvulnerable(true);
        level.addFreshEntity(c);
        crystal = c;
        fuse = CRYSTAL_FUSE;
        w.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.NEUTRAL,
                1.0F, 1.2F);
    }

    private void tickCrystal(ServerLevel level, WorkerEntity w) {
        if (crystal == null) return;
        // Because tick calls this before a throw, a crystal placed on tick T detonates on tick
        // T+14.
        if (--fuse > 0) return;
        Vec3 at = crystal.position();
        crystal.discard();
        crystal = null;

        // Damage only, no block damage.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST,
                SoundSource.NEUTRAL, 4.0F, 0.7F);
        AABB zone = new AABB(at, at).inflate(CRYSTAL_RADIUS);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, zone, e -> isEnemy(e));
        for (LivingEntity v : victims) {
            double dist = v.position().distanceTo(at);
            // Falls off linearly to zero at 7 blocks: 40 at the centre, 20 at 3.5, about 5.7 at 6.
            // Box corners lie farther than 7 away, so anything caught there gets no damage and no
            // push.
            float damage = (float) (40 * (1 - dist / (CRYSTAL_RADIUS + 1)));
            if (damage > 0) {
                // Explosion damage is credited to the worker as its cause.
                v.hurt(level.damageSources().explosion(null, w), damage);
                Vec3 push = v.position().subtract(at).normalize().scale(0.6);
                // Horizontal push of 0.6 away from the blast, plus a fixed 0.4 upward.
                v.push(push.x, 0.4, push.z);
            }
        }
    }

    /**
     * Never hits workers or dead entities. Players are hit only when the config allows it; any
     * other entity is hit when it is a hostile or is this order's own target, so a passive target
     * is still hit.
     */
    private boolean isEnemy(LivingEntity e) {
        if (e instanceof WorkerEntity || !e.isAlive()) return false;
        return e instanceof Player ? Config.WORKERS_ATTACK_PLAYERS.get()
                : e instanceof Enemy || e.getId() == targetId;
    }

    @Override
    public void stop(WorkerEntity w) {
        w.getNavigation().stop();
        // The crystal is ours only as long as the order is; abandoning it removes it.
        if (crystal != null) {
            crystal.discard();
            crystal = null;
        }
    }

    @Override
    public String failureReason() {
        return failReason;
    }

    @Override
    public String describe() {
        // Uses the raw style, so a crystal order that fell back to melee is still described as
        // blast.
        String how = switch (style) {
            case BOW -> "shoot ";
            case CRYSTAL -> "blast ";
            default -> "attack ";
        };
        return how + targetName;
    }
}
