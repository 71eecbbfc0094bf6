// Stand-in for Minecraft's DamageSource (host not available here): the kind of damage, its direct and its causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() { return causingEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type == key; }
}
