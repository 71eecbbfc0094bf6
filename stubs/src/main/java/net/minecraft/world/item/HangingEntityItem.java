// Stand-in for Minecraft's HangingEntityItem (host not available here): places a painting or item frame (the entity type named) on the clicked face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class HangingEntityItem extends Item {
    private final String entityType;

    public HangingEntityItem(String entityType, Properties properties) {
        super(properties);
        this.entityType = entityType;
    }

    @Override public InteractionResult useOn(UseOnContext context) { return placeEntity(context, entityType); }
}
