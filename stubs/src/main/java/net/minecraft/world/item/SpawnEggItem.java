// Stand-in for Minecraft's SpawnEggItem (host not available here): spawns its mob on the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        return placeEntity(context, BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }
}
