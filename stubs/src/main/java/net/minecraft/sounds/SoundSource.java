// Stand-in for Minecraft's SoundSource (host not available here): the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, PLAYERS;
}
