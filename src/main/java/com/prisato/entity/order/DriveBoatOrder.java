/*
 * Steers the boat the worker rides toward a target by turning it a little each tick and setting
 * its horizontal velocity. It succeeds once within the radius and fails on timeout, leaving the
 * boat, or lack of progress.
 */
package com.prisato.entity.order;

import com.prisato.entity.WorkerEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/** Steer the boat the worker is riding until it is within a radius of a target point. */
public class DriveBoatOrder implements WorkerOrder {
    private static final int MAX_TICKS = 2400;
    /** Forward speed while roughly facing the target. */
    private static final double SPEED = 0.36;

    private final Vec3 target;
    private final double radius;
    private int ticks;
    private int stuckChecks;
    /**
     * Starts at the maximum so the first progress check always records a best distance.
     */
    private double bestDistance = Double.MAX_VALUE;
    private String failReason;

    public DriveBoatOrder(Vec3 target, double radius) {
        this.target = target;
        this.radius = radius;
    }

    @Override
    public void start(WorkerEntity w) {
    }

    @Override
    public Status tick(WorkerEntity w) {
        if (++ticks > MAX_TICKS) {
            failReason = "took too long";
            return Status.FAILED;
        }
        if (!(w.getVehicle() instanceof Boat boat)) {
            failReason = "not in a boat";
            return Status.FAILED;
        }
        Vec3 at = boat.position();
        double dx = target.x - at.x;
        double dz = target.z - at.z;
        // Horizontal distance only; the height difference is ignored.
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= radius) return Status.DONE;
        // Another passenger is steering, so it waits without steering, though the tick limit still
        // runs.
        if (boat.getControllingPassenger() != w) return Status.RUNNING;

        // Yaw where 0 faces +z; a target due +x (dx=1, dz=0) gives -90.
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float diff = Mth.wrapDegrees(want - boat.getYRot());
        boat.setYRot(boat.getYRot() + Mth.clamp(diff, -4f, 4f));
        // Turns at most 4 degrees per tick, and crawls while more than 70 degrees off course.
        double speed = Math.abs(diff) < 70f ? SPEED : 0.08;
        Vec3 forward = Vec3.directionFromRotation(0, boat.getYRot());
        Vec3 motion = boat.getDeltaMovement();
        boat.setDeltaMovement(forward.x * speed, motion.y, forward.z * speed);

        // Every 40 ticks the boat must be at least one block closer than its best; four misses in
        // a row, 160 ticks, fail.
        if (ticks % 40 == 0) {
            if (dist > bestDistance - 1.0) {
                if (++stuckChecks >= 4) {
                    failReason = "the boat cannot get there";
                    return Status.FAILED;
                }
            } else {
                bestDistance = dist;
                stuckChecks = 0;
            }
        }
        return Status.RUNNING;
    }

    @Override
    public void stop(WorkerEntity w) {
    }

    @Override
    public String failureReason() {
        return failReason;
    }

    @Override
    public String describe() {
        return "sail";
    }
}
