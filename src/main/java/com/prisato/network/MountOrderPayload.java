/*
 * Carries a vehicle entity id, a queue flag and a list of worker entity ids from client to server,
 * where ModNetwork hands it to RtsServer::onMount.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: have these workers board entity {@code vehicle}, optionally queued. */
public record MountOrderPayload(int vehicle, boolean queue, List<Integer> workers)
        implements CustomPacketPayload {

    public static final Type<MountOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "mount_order"));

    /**
     * On the wire, in order: vehicle id as a VarInt, queue as one byte, then the worker ids as
     * VarInts under a size prefix. composite encodes and decodes in this same order. More than 256
     * workers fail to encode or decode.
     */
    public static final StreamCodec<ByteBuf, MountOrderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, MountOrderPayload::vehicle,
                    ByteBufCodecs.BOOL, MountOrderPayload::queue,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), MountOrderPayload::workers,
                    MountOrderPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
