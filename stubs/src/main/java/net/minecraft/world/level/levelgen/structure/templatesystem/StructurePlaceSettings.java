// Stand-in for Minecraft's StructurePlaceSettings (host not available here): how a structure template is turned when placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private final BlockPos rotationPivot = BlockPos.ZERO;

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public Rotation getRotation() { return rotation; }
    public BlockPos getRotationPivot() { return rotationPivot; }
}
