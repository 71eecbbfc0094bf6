// Stand-in for Minecraft's DamageSources (host not available here): the level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /**
     * The source holds just the key; Minecraft's DamageSources passes the type's holder from the
     * level's damage type registry.
     */
    private static DamageSource of(ResourceKey<DamageType> type) { return new DamageSource(type, null, null); }

    public DamageSource fall() { return of(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return of(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                direct, causing);
    }
}
