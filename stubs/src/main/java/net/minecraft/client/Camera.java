// Stand-in for Minecraft's Camera (host not available here): placed at the camera entity's eyes, facing its way, each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /** Stand-in: frames are drawn at the end of a tick, so the entity's current place and rotation are used. */
    public void setup(Entity entity) {
        position = entity.getEyePosition();
        xRot = entity.getXRot();
        yRot = entity.getYRot();
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
