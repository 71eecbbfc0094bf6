/*
 * A field-less request from client to server, handled by RtsServer::onMaterialsRequest; the answer
 * comes back as a MaterialsPayload.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: ask for the materials the open jobs need. */
public record MaterialsRequestPayload() implements CustomPacketPayload {

    public static final Type<MaterialsRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "materials_request"));

    /**
     * No bytes go on the wire; the type id alone tells the receiver which payload arrived.
     */
    public static final StreamCodec<ByteBuf, MaterialsRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new MaterialsRequestPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
