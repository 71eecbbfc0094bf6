// Stand-in for Minecraft's Window (host not available here): no window is opened; a fixed 854x480 frame at GUI scale 2.
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * Fixed; Minecraft returns the GLFW window handle.
     */
    public long getWindow() { return 1L; }
    public int getWidth() { return 854; }
    public int getHeight() { return 480; }
    public double getGuiScale() { return 2.0; }
    public int getGuiScaledWidth() { return (int) Math.ceil(getWidth() / getGuiScale()); }
    public int getGuiScaledHeight() { return (int) Math.ceil(getHeight() / getGuiScale()); }
}
