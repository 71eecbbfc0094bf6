/*
 * Carries one auto-zone request as six values: three VarInts, then two corner positions and a crop
 * id. A composite codec serializes them in component order.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Auto-tending zone request: {@code action} on zone {@code id} of the given
 * {@code kind}, with corners {@code a}/{@code b} and a {@code crop}.
 */
public record AutoZonePayload(int action, int kind, int id, BlockPos a, BlockPos b, ResourceLocation crop)
        implements CustomPacketPayload {

    /**
     * Registered under prisato:auto_zone.
     */
    public static final Type<AutoZonePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "auto_zone"));

    /**
     * Wire order is action, kind, id, corner a, corner b, crop, so reordering the record
     * components without changing this list breaks both ends. The crop crosses as a namespace:path
     * string, so this codec accepts any id whether or not it names a registered item.
     */
    public static final StreamCodec<ByteBuf, AutoZonePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AutoZonePayload::action,
                    ByteBufCodecs.VAR_INT, AutoZonePayload::kind,
                    ByteBufCodecs.VAR_INT, AutoZonePayload::id,
                    BlockPos.STREAM_CODEC, AutoZonePayload::a,
                    BlockPos.STREAM_CODEC, AutoZonePayload::b,
                    ResourceLocation.STREAM_CODEC, AutoZonePayload::crop,
                    AutoZonePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
