// Stand-in for Minecraft's PoseStack (host not available here): a stack of JOML transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() { stack.removeLast(); }

    public Pose last() { return stack.getLast(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    /**
     * Inverts each factor for the normal matrix and gives 0 for a zero factor, without Minecraft's
     * uniform-scale shortcut or its cube-root rescaling.
     */
    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        last().normal.scale(x == 0 ? 0 : 1 / x, y == 0 ? 0 : 1 / y, z == 0 ? 0 : 1 / z);
    }

    public void mulPose(Matrix4f m) { last().pose.mul(m); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
    }
}
