// Stand-in for Minecraft's EndCrystalItem (host not available here): places an end crystal on the clicked face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class EndCrystalItem extends Item {
    public EndCrystalItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResult useOn(UseOnContext context) { return placeEntity(context, "minecraft:end_crystal"); }
}
