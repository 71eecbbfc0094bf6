// Stand-in for Minecraft's FlowingFluid (host not available here): water or lava, as a source or a flowing fluid.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final boolean source;
    FlowingFluid other;

    FlowingFluid(boolean source) { this.source = source; }

    public Fluid getSource() { return source ? this : other; }
    public Fluid getFlowing() { return source ? other : this; }
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }
    @Override public boolean isSource(FluidState state) { return source; }
}
