// Stand-in for Minecraft's Attributes (host not available here): the attributes the mod and the entity stand-ins read.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> GRAVITY = register("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6, 0.0, 10.0);

    /**
     * Direct holders here; the game registers each attribute and returns a registry reference
     * holder.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Holder.direct(new RangedAttribute("attribute.name.generic." + name, defaultValue, min, max));
    }
}
