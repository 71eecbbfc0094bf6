/*
 * Static NeoForge event handlers, found through the subscriber annotation, change game events that
 * involve WorkerEntity. A worker with clutch active takes no fall damage, workers cannot trample
 * farmland, and arrows a worker shoots are stopped from striking other workers or, unless the
 * config allows it, players. The handlers share no state.
 */
package com.prisato;

import com.prisato.entity.WorkerEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "prisato")
public class WorkerEvents {
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof WorkerEntity w && w.isClutchActive()) {
            // Zeroing both the distance and the damage multiplier removes all fall damage for this
            // fall.
            event.setDistance(0);
            event.setDamageMultiplier(0);
        }
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getEntity() instanceof WorkerEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile() instanceof AbstractArrow arrow && arrow.getOwner() instanceof WorkerEntity) {
            // Only hits on entities are filtered; arrows that hit blocks land as usual.
            if (event.getRayTraceResult() instanceof EntityHitResult hit) {
                Entity hitEntity = hit.getEntity();
                // The config is read on every impact.
                if (hitEntity instanceof WorkerEntity || (hitEntity instanceof Player && !Config.WORKERS_ATTACK_PLAYERS.get())) {
                    event.setCanceled(true);
                }
            }
        }
    }
}
