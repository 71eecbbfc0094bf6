// Stand-in for Minecraft's SoundInstance (host not available here): a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
