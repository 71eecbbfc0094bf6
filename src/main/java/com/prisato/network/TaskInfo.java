package com.prisato.network;

import net.minecraft.core.BlockPos;

/** One open task as the client lists it: kind, shape, area, progress and a label. */
public record TaskInfo(int id, int type, int shape, BlockPos min, BlockPos max, int done, int total,
                       String label) {}
