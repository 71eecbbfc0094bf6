/*
 * Sends the id of one task to cancel, encoded as a single VarInt.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client asks the server to cancel task {@code taskId}. */
public record CancelTaskPayload(int taskId) implements CustomPacketPayload {

    public static final Type<CancelTaskPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "cancel_task"));

    /**
     * VarInt keeps small ids short: id 5 is one byte and id 300 is two, while a negative id would
     * take five.
     */
    public static final StreamCodec<ByteBuf, CancelTaskPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, CancelTaskPayload::taskId, CancelTaskPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
