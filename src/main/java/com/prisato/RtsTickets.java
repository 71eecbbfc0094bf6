package com.prisato;

import java.util.Comparator;

import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Chunk ticket type for keeping chunks with colony work loaded.
 */
public final class RtsTickets {

	/** Expires after 100 ticks unless renewed. */
	public static final TicketType<ChunkPos> WORK =
			TicketType.create("prisato_work", Comparator.comparingLong(ChunkPos::toLong), 100);

	private RtsTickets() {}
}
