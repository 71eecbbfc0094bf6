// Stand-in for Minecraft's VoxelShape (host not available here): a block's collision box in block-local units, or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box; // null when empty

    VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
}
