// Stand-in for Minecraft's AbstractMinecart (host not available here): a cart that falls and rolls out; riders cannot steer it.
package net.minecraft.world.entity.vehicle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        moveTo(x, y, z);
    }

    /** The cart a minecart item places (every kind is a plain ridable cart here). */
    public static AbstractMinecart createMinecart(ServerLevel level, double x, double y, double z, Type type, ItemStack stack, Player player) {
        return new Minecart(level, x, y, z);
    }

    public abstract Type getMinecartType();

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double drag = onGround() ? 0.5 : 0.95;
        setDeltaMovement(v.x * drag, v.y * 0.95, v.z * drag);
    }

    public enum Type { RIDEABLE, CHEST, FURNACE, TNT, SPAWNER, HOPPER, COMMAND_BLOCK }
}
