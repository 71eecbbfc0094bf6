// Stand-in for Minecraft's ParticleOptions (host not available here): what a particle send names.
package net.minecraft.core.particles;

public interface ParticleOptions {}
