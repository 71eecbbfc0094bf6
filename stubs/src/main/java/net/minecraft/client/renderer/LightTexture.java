// Stand-in for Minecraft's LightTexture (host not available here): the packed light constant.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
