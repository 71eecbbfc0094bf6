/*
 * A request with no content: the payload type alone identifies it as a request for the player's
 * blueprint list.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: request this player's blueprint list. */
public record BlueprintListRequestPayload() implements CustomPacketPayload {

    public static final Type<BlueprintListRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_list_request"));

    /**
     * The unit codec writes no bytes and decodes every message to this one shared instance.
     */
    public static final StreamCodec<ByteBuf, BlueprintListRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new BlueprintListRequestPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
