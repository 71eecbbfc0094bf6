// Stand-in for Minecraft's Shapes (host not available here): the empty shape, the full cube and single boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Inverted bounds give the empty shape here. Minecraft's Shapes.box throws
        // IllegalArgumentException for them.
        return x1 < x2 && y1 < y2 && z1 < z2 ? new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2)) : EMPTY;
    }
}
