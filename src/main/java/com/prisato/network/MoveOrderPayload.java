/*
 * Carries a target block position, a queue flag and a list of worker entity ids from client to
 * server, where ModNetwork hands it to RtsServer::onMove.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: move these workers to {@code target}, optionally queued. */
public record MoveOrderPayload(BlockPos target, boolean queue, List<Integer> workers)
        implements CustomPacketPayload {

    public static final Type<MoveOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "move_order"));

    /**
     * On the wire, in order: the target packed into one long, queue as one byte, then the worker
     * ids as VarInts under a size prefix. Lists longer than 256 throw on encode or decode, so
     * large selections must be sent in parts.
     */
    public static final StreamCodec<ByteBuf, MoveOrderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MoveOrderPayload::target,
                    ByteBufCodecs.BOOL, MoveOrderPayload::queue,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), MoveOrderPayload::workers,
                    MoveOrderPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
