package com.prisato.entity;

import net.minecraft.world.phys.Vec3;

/** Lead aiming for a projectile with speed {@code v0}, gravity {@code g=0.05} per tick on Y and drag
 *  {@code r=0.99} per tick. The time-of-flight / aim-point fixpoint is iterated instead of solved. */
public final class Ballistics {
    private static final double GRAVITY = 0.05;
    private static final double DRAG = 0.99;

    private Ballistics() {
    }

    /** Unit facing that a projectile fired from {@code from} at {@code v0} speed should take to hit a
     *  target currently at {@code target} moving with {@code targetVel} (blocks/tick). */
    public static Vec3 aim(Vec3 from, Vec3 target, Vec3 targetVel, double v0) {
        Vec3 aimPoint = target;
        for (int pass = 0; pass < 3; pass++) {
            double[] hit = solve(from, aimPoint, v0);
            aimPoint = target.add(targetVel.scale(Math.min(hit[1], 60.0)));
        }
        double[] hit = solve(from, aimPoint, v0);
        double dx = aimPoint.x - from.x;
        double dz = aimPoint.z - from.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        double ux = horiz < 1e-6 ? 0 : dx / horiz;
        double uz = horiz < 1e-6 ? 1 : dz / horiz;
        double pitch = hit[0];
        return new Vec3(ux * Math.cos(pitch), Math.sin(pitch), uz * Math.cos(pitch));
    }

    /** Returns {pitchRadians, ticksToTravelThatFar}. Scans pitch over [-0.5, 1.1] rad and picks the
     *  shot that lands closest to the target's height. */
    private static double[] solve(Vec3 from, Vec3 target, double v0) {
        double dx = target.x - from.x;
        double dz = target.z - from.z;
        double dy = target.y - from.y;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double bestPitch = Math.atan2(dy, Math.max(dist, 1e-6));
        double bestTicks = dist / v0;
        double bestErr = Double.MAX_VALUE;
        for (double p = -0.5; p <= 1.1; p += 0.01) {
            double h = 0;
            double v = 0;
            double vh = Math.cos(p) * v0;
            double vy = Math.sin(p) * v0;
            int t = 0;
            while (t < 140 && h < dist) {
                h += vh;
                v += vy;
                vh *= DRAG;
                vy = vy * DRAG - GRAVITY;
                t++;
            }
            if (h < dist) {
                continue;
            }
            double err = Math.abs(v - dy);
            if (err < bestErr) {
                bestErr = err;
                bestPitch = p;
                bestTicks = t;
            }
            if (err < 0.12) {
                break;
            }
        }
        return new double[]{bestPitch, bestTicks};
    }
}
