// Stand-in for Minecraft's PushReaction (host not available here): what a piston does to a block.
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY
}
