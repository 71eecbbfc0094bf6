// Stand-in for Minecraft's RenderShape (host not available here): how a block would be drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
