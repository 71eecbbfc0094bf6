// Stand-in for Minecraft's SoundManager (host not available here): sounds are dropped.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {}
}
