// Stand-in for Minecraft's DefaultAttributes (host not available here): each living entity type's attributes, vanilla ones plus those mods put through EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Zombie;

public class DefaultAttributes {
    /** Stand-in: the map the loader hands to {@code new EntityAttributeCreationEvent(map)} (NeoForge keeps it in CommonHooks). */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> MODDED = new HashMap<>();
    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> vanilla;

    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> vanilla() {
        if (vanilla == null) {
            vanilla = Map.of(
                    EntityType.PLAYER, LivingEntity.createLivingAttributes()
                            .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).build(),
                    EntityType.ZOMBIE, Zombie.createAttributes().build(),
                    EntityType.HORSE, AbstractHorse.createBaseHorseAttributes().build());
        }
        return vanilla;
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = MODDED.getOrDefault(type, vanilla().get(type));
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type);
        return supplier;
    }
}
