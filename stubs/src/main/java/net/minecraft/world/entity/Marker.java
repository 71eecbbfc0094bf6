// Stand-in for Minecraft's Marker (host not available here): an entity with no size and no behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }
}
