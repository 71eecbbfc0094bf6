// Stand-in for Minecraft's Goal (host not available here): an AI behaviour; the stand-in keeps goals but does not run them.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
