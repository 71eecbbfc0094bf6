package com.prisato.task;

import com.prisato.block.CommandTableBlockEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * One table's list of jobs, in creation order. Runtime only: jobs are not saved with the table
 * (automatic zones make theirs again).
 */
public class TaskBoard {

    private final List<AreaTask> tasks = new ArrayList<>();
    private int nextId = 1;

    /** A fresh job id; never reused, never negative (-1 means "none" elsewhere). */
    public int nextId() {
        return nextId++;
    }

    public void add(AreaTask task) {
        tasks.add(task);
    }

    public List<AreaTask> tasks() {
        return tasks;
    }

    /** The job with this id, or null. */
    public AreaTask get(int id) {
        for (AreaTask task : tasks) {
            if (task.id() == id) return task;
        }
        return null;
    }

    /** Cancels a job; its workers see the flag and stop. It leaves the list on the next tick. */
    public boolean cancel(int id) {
        AreaTask task = get(id);
        if (task == null || task.isCancelled()) return false;
        task.cancel();
        return true;
    }

    /** Cancels the newest unfinished player job; automatic zone jobs (priority 1+) are left alone. */
    public void cancelLatest() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            AreaTask task = tasks.get(i);
            if (task.priority() == 0 && !task.isComplete()) {
                task.cancel();
                return;
            }
        }
    }

    /** Drops cancelled and finished jobs, then hands work to idle workers unless work is paused. */
    public void tick(ServerLevel level, CommandTableBlockEntity table, long now) {
        Iterator<AreaTask> it = tasks.iterator();
        while (it.hasNext()) {
            AreaTask task = it.next();
            if (task.isCancelled()) {
                it.remove();
                continue;
            }
            // A finished job is re-scanned once or twice; it stays while that re-opens cells.
            if (task.done() < task.total() || task.audit(level)) continue;
            it.remove();
            if (task.priority() == 0) finished(level, table, task);
        }
        if (!table.workPaused()) Director.run(level, table, tasks, now);
    }

    /** Tells the owner that one of their own jobs is done: a chime, and how many cells were given up. */
    private static void finished(ServerLevel level, CommandTableBlockEntity table, AreaTask task) {
        if (table.getOwner() == null) return;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(table.getOwner());
        if (owner == null) return;
        owner.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
        if (task.skipped() > 0) {
            owner.displayClientMessage(Component.translatable("message.prisato.job_skipped", task.skipped()), false);
        }
    }
}
