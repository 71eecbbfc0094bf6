// Stand-in for Minecraft's TicketType (host not available here): a named kind of chunk ticket with a lifespan in ticks.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public long timeout() { return timeout; }
}
