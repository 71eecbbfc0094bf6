/*
 * A field-less signal from server to client, handled by ClientPayloadHandler.onEnded.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the RTS session was refused or has ended; leave RTS mode. */
public record RtsEndedPayload() implements CustomPacketPayload {

    public static final Type<RtsEndedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "rts_ended"));

    /**
     * No bytes go on the wire: the arrival of this type is the whole message, and the decoded
     * value is always the one shared instance.
     */
    public static final StreamCodec<ByteBuf, RtsEndedPayload> STREAM_CODEC =
            StreamCodec.unit(new RtsEndedPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
