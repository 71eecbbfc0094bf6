// Stand-in for Minecraft's RelativeMovement (host not available here): which teleport coordinates are relative to the current ones.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
