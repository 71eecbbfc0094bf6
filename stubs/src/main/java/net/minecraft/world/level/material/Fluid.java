// Stand-in for Minecraft's Fluid (host not available here): a fluid type; the empty fluid is one.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSource(FluidState state) { return false; }
    public boolean is(TagKey<Fluid> tag) { return TagLoader.contains(tag, BuiltInRegistries.FLUID.getKey(this)); }
}
