/*
 * Carries a list of worker entity ids from client to server, where ModNetwork hands it to
 * RtsServer::onDismount.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: get these workers off their vehicles. */
public record DismountPayload(List<Integer> workers) implements CustomPacketPayload {

    public static final Type<DismountPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "dismount"));

    /**
     * Each id goes out as a VarInt under a size prefix. Lists longer than 256 fail to encode or
     * decode, so the sender has to stay within that cap.
     */
    public static final StreamCodec<ByteBuf, DismountPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), DismountPayload::workers,
                    DismountPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
