/*
 * A field-less signal from client to server, handled by RtsServer::onExit.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: leave RTS mode (drops this player's session). */
public record ExitRtsPayload() implements CustomPacketPayload {

    public static final Type<ExitRtsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "exit_rts"));

    /**
     * unit writes no bytes and always decodes to this one instance. Encoding checks equality with
     * it, which any ExitRtsPayload passes, being a record without fields.
     */
    public static final StreamCodec<ByteBuf, ExitRtsPayload> STREAM_CODEC =
            StreamCodec.unit(new ExitRtsPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
