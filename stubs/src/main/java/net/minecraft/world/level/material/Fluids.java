// Stand-in for Minecraft's Fluids (host not available here): empty, water and lava, registered as minecraft:<name>.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid(false);
    public static final FlowingFluid WATER = pair(new FlowingFluid(true), FLOWING_WATER);
    public static final FlowingFluid FLOWING_LAVA = new FlowingFluid(false);
    public static final FlowingFluid LAVA = pair(new FlowingFluid(true), FLOWING_LAVA);

    static {
        // registered only once all are made: registering starts the bootstrap, which builds the blocks that use them
        Fluid[] all = {EMPTY, FLOWING_WATER, WATER, FLOWING_LAVA, LAVA};
        String[] ids = {"empty", "flowing_water", "water", "flowing_lava", "lava"};
        for (int i = 0; i < all.length; i++)
            Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(ids[i]), all[i]);
    }

    private static FlowingFluid pair(FlowingFluid source, FlowingFluid flowing) {
        source.other = flowing;
        flowing.other = source;
        return source;
    }
}
