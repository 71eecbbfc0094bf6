/*
 * Walks a worker to a vehicle entity and seats it, reporting done once the worker rides that
 * vehicle. Each tick looks up the vehicle by id again and fails if it is gone or no longer
 * qualifies. Within reach the worker boards; otherwise it repaths and runs the same stuck check
 * that AttackOrder uses. The second canMount overload also requires a horse that has an owner to
 * belong to the given player.
 */
package com.prisato.entity.order;

import com.prisato.entity.WorkerEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;

/** Walk to and ride a boat, a minecart, or a tamed and saddled horse. */
public class MountOrder implements WorkerOrder {
    /**
     * 3.3 blocks, squared to 10.89.
     */
    private static final double REACH_SQ = 3.3 * 3.3;
    /**
     * At 20 ticks per second this is 45 seconds.
     */
    private static final int MAX_TICKS = 900;

    private final int vehicleId;
    private int ticks;
    private int stuckChecks;
    private double bestDistSq = Double.MAX_VALUE;
    private String failReason;
    private String vehicleName = "vehicle";

    public MountOrder(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public static boolean canMount(Entity e) {
        if (!e.isAlive()) return false;
        if (e instanceof Boat || e instanceof Minecart) return true;
        // Boats and minecarts need only be alive; horses must also be tamed and saddled.
        return e instanceof AbstractHorse horse && horse.isTamed() && horse.isSaddled();
    }

    public static boolean canMount(Entity e, UUID player) {
        if (!canMount(e)) return false;
        // A horse with no owner passes this check.
        if (e instanceof AbstractHorse horse && horse.getOwnerUUID() != null) {
            return horse.getOwnerUUID().equals(player);
        }
        return true;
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
        if (!(w.level() instanceof ServerLevel level)) return Status.RUNNING;
        Entity vehicle = level.getEntity(vehicleId);
        // This also fails mid-walk if the vehicle stops qualifying, for example a horse losing its
        // saddle.
        if (vehicle == null || !canMount(vehicle)) {
            failReason = "it cannot be ridden";
            return Status.FAILED;
        }
        vehicleName = vehicle.getName().getString();
        if (w.getVehicle() == vehicle) return Status.DONE;

        double distSq = w.distanceToSqr(vehicle);
        if (distSq <= REACH_SQ) {
            w.getNavigation().stop();
            // Leaves any other mount first; a false result from startRiding is reported as full,
            // whatever the cause.
            if (w.isPassenger()) w.stopRiding();
            if (w.startRiding(vehicle)) return Status.DONE;
            failReason = "it is full";
            return Status.FAILED;
        }
        // The worker must be off any other mount to walk on its own.
        if (w.isPassenger()) w.stopRiding();
        if (ticks % 10 == 1 || w.getNavigation().isDone()) {
            w.getNavigation().moveTo(vehicle, 1.1);
        }
        // Every 20 ticks the distance must improve on the best by more than 1; five misses in a
        // row (100 ticks) fail the order.
        if (ticks % 20 == 0) {
            if (distSq > bestDistSq - 1.0) {
                if (++stuckChecks >= 5) {
                    failReason = "cannot reach it";
                    return Status.FAILED;
                }
            } else {
                bestDistSq = distSq;
                stuckChecks = 0;
            }
        }
        return Status.RUNNING;
    }

    @Override
    public void stop(WorkerEntity w) {
        w.getNavigation().stop();
    }

    @Override
    public String failureReason() {
        return failReason;
    }

    @Override
    public String describe() {
        return "mount " + vehicleName;
    }
}
