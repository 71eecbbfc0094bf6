package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client asks the server to place a blueprint: drop it at {@code spot} with
 * rotation {@code rotation}, raised by {@code lift}, and have {@code workers} build it.
 */
public record BlueprintPlacePayload(String id, BlockPos spot, int rotation, int lift, List<Integer> workers)
        implements CustomPacketPayload {

    public static final Type<BlueprintPlacePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_place"));

    public static final StreamCodec<ByteBuf, BlueprintPlacePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, BlueprintPlacePayload::id,
                    BlockPos.STREAM_CODEC, BlueprintPlacePayload::spot,
                    ByteBufCodecs.VAR_INT, BlueprintPlacePayload::rotation,
                    ByteBufCodecs.VAR_INT, BlueprintPlacePayload::lift,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), BlueprintPlacePayload::workers,
                    BlueprintPlacePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
