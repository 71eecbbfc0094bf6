// Stand-in for Minecraft's ClipContext (host not available here): a ray from one point to another and what stops it.
package net.minecraft.world.level;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Whether the ray stops in this cell (every shape counts as the full cube). */
    boolean stops(BlockGetter level, net.minecraft.core.BlockPos pos, BlockState state) {
        boolean solid = block == Block.COLLIDER || block == Block.FALLDAMAGE_RESETTING
                ? !state.getCollisionShape(level, pos).isEmpty()
                : !state.isAir() && !(state.getBlock() instanceof LiquidBlock);
        if (solid) return true;
        FluidState f = state.getFluidState();
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> f.isSource();
            case ANY -> !f.isEmpty();
            case WATER -> f.is(FluidTags.WATER);
        };
    }

    public enum Block { COLLIDER, OUTLINE, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
