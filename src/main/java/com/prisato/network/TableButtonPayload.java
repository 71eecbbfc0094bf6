/*
 * Carries one button number from client to server, where ModNetwork hands it to
 * RtsServer::onTableButton.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: press colony-settings {@code button} of the active command table. */
public record TableButtonPayload(int button) implements CustomPacketPayload {

    public static final Type<TableButtonPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "table_button"));

    /**
     * The button goes out as a single VarInt. The codec accepts any int, so the handler is left to
     * ignore numbers that match no button.
     */
    public static final StreamCodec<ByteBuf, TableButtonPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, TableButtonPayload::button,
                    TableButtonPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
