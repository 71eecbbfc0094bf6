// Stand-in for Minecraft's MinecartItem (host not available here): places a minecart (the entity type named) on the clicked face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class MinecartItem extends Item {
    private final String entityType;

    public MinecartItem(String entityType, Properties properties) {
        super(properties);
        this.entityType = entityType;
    }

    @Override public InteractionResult useOn(UseOnContext context) { return placeEntity(context, entityType); }
}
