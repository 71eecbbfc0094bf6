// Stand-in for Minecraft's StructureTemplate (host not available here): only the position transform of template placement.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

public class StructureTemplate {
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        // The settings' mirror is ignored here. Minecraft applies the mirror before rotating.
        return transform(pos, settings.getRotation(), settings.getRotationPivot());
    }

    /** Turns pos about the pivot's column, clockwise seen from above. */
    public static BlockPos transform(BlockPos pos, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ(), px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
        };
    }
}
