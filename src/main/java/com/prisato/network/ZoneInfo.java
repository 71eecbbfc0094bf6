package com.prisato.network;

import net.minecraft.core.BlockPos;

/** One auto-manage zone as the client shows it on the table screen. */
public record ZoneInfo(int id, int kind, BlockPos min, BlockPos max, boolean enabled) {}
