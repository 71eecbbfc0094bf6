// Stand-in for Minecraft's ArmorStandItem (host not available here): places an armor stand on the clicked face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResult useOn(UseOnContext context) { return placeEntity(context, "minecraft:armor_stand"); }
}
