/*
 * Carries one block position from client to server, where ModNetwork hands it to
 * RtsServer::onEnter.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: enter RTS mode at the command table at {@code table}. */
public record EnterRtsPayload(BlockPos table) implements CustomPacketPayload {

    public static final Type<EnterRtsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "enter_rts"));

    /**
     * BlockPos.STREAM_CODEC packs the position into a single long, so the payload has a fixed size
     * whatever the coordinates are.
     */
    public static final StreamCodec<ByteBuf, EnterRtsPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, EnterRtsPayload::table, EnterRtsPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
