// Stand-in for Minecraft's Boat (host not available here): two seats, the first passenger steers; floats on the top of water, slides on land, moves by its own motion on the server.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Minecraft also refuses riders while the boat is submerged; only seats are counted here.
        return getPassengers().size() < 2;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity driver ? driver : null;
    }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        BlockPos in = BlockPos.containing(getX(), getY() + 0.2, getZ());
        double vy;
        double drag;
        if (water(in)) {
            vy = Math.min(v.y + 0.06, 0.1);
            drag = 0.9;
        } else if (water(in.below()) && getY() - in.getY() < 0.1 && v.y <= 0) {
            setPos(getX(), in.getY(), getZ());
            vy = 0;
            drag = 0.9;
        } else {
            vy = v.y - getGravity();
            // Land drag is fixed here, while Minecraft takes it from block friction, so boats
            // speed up on ice there.
            drag = onGround() ? 0.5 : 0.9;
        }
        setDeltaMovement(v.x * drag, vy, v.z * drag);
        move(MoverType.SELF, getDeltaMovement());
    }

    private boolean water(BlockPos pos) {
        return level().getBlockState(pos).getFluidState().is(FluidTags.WATER);
    }
}
