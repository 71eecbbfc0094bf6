/*
 * A field-less request from client to server, handled by RtsServer::onOpenInventory.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: open the command table's shared inventory from RTS mode. */
public record OpenInventoryPayload() implements CustomPacketPayload {

    public static final Type<OpenInventoryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "open_inventory"));

    /**
     * Encodes to no bytes; every decoded packet is the single shared instance passed to unit.
     */
    public static final StreamCodec<ByteBuf, OpenInventoryPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenInventoryPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
