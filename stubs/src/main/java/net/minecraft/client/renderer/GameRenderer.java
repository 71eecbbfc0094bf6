// Stand-in for Minecraft's GameRenderer (host not available here): holds the main camera; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }
}
