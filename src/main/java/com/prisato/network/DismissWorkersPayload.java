/*
 * Carries a list of worker entity ids from client to server, where ModNetwork hands it to
 * RtsServer::onDismissWorkers.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: dismiss these workers from the colony for good. */
public record DismissWorkersPayload(List<Integer> workers) implements CustomPacketPayload {

    public static final Type<DismissWorkersPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "dismiss_workers"));

    /**
     * Each id is a VarInt. list(256) caps the list: decoding throws when the sent size is above
     * 256, and encoding a longer list fails too, so a selection of more than 256 workers must be
     * split.
     */
    public static final StreamCodec<ByteBuf, DismissWorkersPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), DismissWorkersPayload::workers,
                    DismissWorkersPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
