/*
 * Asks for a blueprint's 3D-preview data by sending only its id string.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: ask for one blueprint's 3D-preview block data (see {@link
 *  BlueprintViewPayload}). */
public record BlueprintViewRequestPayload(String id) implements CustomPacketPayload {

    public static final Type<BlueprintViewRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_view_request"));

    /**
     * Decodes to a record holding the id string as sent, up to 32767 characters; this codec does
     * not check that the id exists.
     */
    public static final StreamCodec<ByteBuf, BlueprintViewRequestPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, BlueprintViewRequestPayload::id,
                    BlueprintViewRequestPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
