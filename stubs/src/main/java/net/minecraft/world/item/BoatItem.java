// Stand-in for Minecraft's BoatItem (host not available here): places a boat (the entity type named) on the clicked face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class BoatItem extends Item {
    private final String entityType;

    public BoatItem(String entityType, Properties properties) {
        super(properties);
        this.entityType = entityType;
    }

    @Override public InteractionResult useOn(UseOnContext context) { return placeEntity(context, entityType); }
}
