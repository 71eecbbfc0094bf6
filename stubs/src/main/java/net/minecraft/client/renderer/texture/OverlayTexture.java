// Stand-in for Minecraft's OverlayTexture (host not available here): the packed overlay constant.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
