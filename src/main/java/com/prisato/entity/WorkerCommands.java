package com.prisato.entity;

import com.prisato.entity.order.DriveBoatOrder;
import com.prisato.entity.order.MoveToOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/** The group orders worker entities understand. */
public final class WorkerCommands {
    private WorkerCommands() {
    }

    /** Sends a group walking onto a formation around the click. Workers in boats drive toward the
     *  click instead. Returns the workers addressed. */
    public static int move(ServerLevel level, List<WorkerEntity> workers, BlockPos at, boolean append) {
        if (workers.isEmpty()) {
            return 0;
        }
        Vec3 centre = Vec3.atBottomCenterOf(at);
        List<WorkerEntity> walkers = new ArrayList<>();
        for (WorkerEntity w : workers) {
            if (w.getVehicle() instanceof Boat) {
                DriveBoatOrder sail = new DriveBoatOrder(centre, 3);
                if (append) {
                    w.queueOrder(sail);
                } else {
                    w.setOrder(sail);
                }
            } else {
                walkers.add(w);
            }
        }
        if (walkers.isEmpty()) {
            return workers.size();
        }
        List<WorkerEntity> ordered = new ArrayList<>(walkers);
        ordered.sort(Comparator.comparingDouble(w -> w.distanceToSqr(centre)));
        List<Vec3> spots = Formation.spots(level, at, ordered.size());
        double radius = ordered.size() == 1 ? 1.2 : 1.1;
        for (int i = 0; i < ordered.size(); i++) {
            MoveToOrder order = new MoveToOrder(spots.get(i), radius);
            if (append) {
                ordered.get(i).queueOrder(order);
            } else {
                ordered.get(i).setOrder(order);
            }
        }
        return workers.size();
    }

    /** Clears orders on every worker it is handed. Returns the workers addressed. */
    public static int stop(List<WorkerEntity> workers) {
        workers.forEach(WorkerEntity::clearOrders);
        return workers.size();
    }

    /** Clears orders and dismounts any worker that is riding. Returns the workers addressed. */
    public static int dismount(List<WorkerEntity> workers) {
        for (WorkerEntity w : workers) {
            w.clearOrders();
            if (w.isPassenger()) {
                w.stopRiding();
            }
        }
        return workers.size();
    }
}
