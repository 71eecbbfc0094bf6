package com.prisato.entity.order;

/**
 * Caps how many pathfinder queries go out per game tick.
 */
final class PathBudget {
    private static final int PER_TICK = 6;
    private static long tick = Long.MIN_VALUE;
    private static int used;

    private PathBudget() {}

    static synchronized boolean tryTake(long now) {
        if (now != tick) {
            tick = now;
            used = 0;
        }
        if (used >= PER_TICK) return false;
        used++;
        return true;
    }
}
