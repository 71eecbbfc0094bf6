/*
 * Carries a list of worker entity ids from client to server, where ModNetwork hands it to
 * RtsServer::onStop.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: stop these workers (clears their orders). */
public record StopOrderPayload(List<Integer> workers) implements CustomPacketPayload {

    public static final Type<StopOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "stop_order"));

    /**
     * The ids are VarInts after a size prefix. list(256) rejects longer lists on both encode and
     * decode, so a stop for more than 256 workers has to be split.
     */
    public static final StreamCodec<ByteBuf, StopOrderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), StopOrderPayload::workers,
                    StopOrderPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
