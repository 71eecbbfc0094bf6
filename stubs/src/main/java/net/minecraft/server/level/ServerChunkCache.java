// Stand-in for Minecraft's ServerChunkCache (host not available here): all chunks are loaded; region tickets are kept in a map until they expire.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private record Ticket(TicketType<?> type, long chunk, int distance, Object value) {}

    private final ServerLevel level;
    /** Ticket to the game time it expires at (Long.MAX_VALUE: never). */
    private final Map<Ticket, Long> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long until = type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE;
        tickets.put(new Ticket(type, pos.toLong(), distance, value), until);
    }

    void purge(long now) {
        tickets.values().removeIf(until -> until < now);
    }
}
