// Stand-in for Minecraft's DimensionType (host not available here): the vertical range and heat of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, boolean ultraWarm) {}
