/*
 * Requests the detail payload for one blueprint by sending only its id string; the codec writes
 * nothing else.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: request one blueprint's detail (preview + materials) for the preview
 *  screen. */
public record BlueprintDetailRequestPayload(String id) implements CustomPacketPayload {

    public static final Type<BlueprintDetailRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_detail_request"));

    /**
     * STRING_UTF8 writes a VarInt byte length followed by the UTF-8 bytes and allows at most 32767
     * characters, so longer ids cannot be sent.
     */
    public static final StreamCodec<ByteBuf, BlueprintDetailRequestPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, BlueprintDetailRequestPayload::id,
                    BlueprintDetailRequestPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
