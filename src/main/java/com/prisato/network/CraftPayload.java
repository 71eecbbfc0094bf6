/*
 * Carries a recipe id and a repeat count from client to server, where ModNetwork routes it to
 * RtsServer::onCraft.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: craft {@code recipe} {@code times} times from the table's shared stock. */
public record CraftPayload(ResourceLocation recipe, int times) implements CustomPacketPayload {

    public static final Type<CraftPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "craft"));

    /**
     * Writes the recipe id, then times as a VarInt, so small counts take one byte. The codec does
     * not check the range, so zero or negative counts reach the handler as sent.
     */
    public static final StreamCodec<ByteBuf, CraftPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, CraftPayload::recipe,
                    ByteBufCodecs.VAR_INT, CraftPayload::times,
                    CraftPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
