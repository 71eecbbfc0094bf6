/*
 * Packs an attack-ground order into one custom payload: a target block, a queue flag, a style
 * number and the worker ids. Its codec writes and reads these fields in declaration order.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Broadcast an attack-ground order to a group of workers: attack toward
 * {@code point}, optionally queued, with the given {@code style}.
 */
public record AttackGroundPayload(
        BlockPos point,
        boolean queue,
        int style,
        List<Integer> workers) implements CustomPacketPayload {

    /**
     * Channel id prisato:attack_ground; both sides must register the same id for this payload to
     * be routed to its codec.
     */
    public static final Type<AttackGroundPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "attack_ground"));

    /**
     * Fields go out in component order: the position through BlockPos's own stream codec, the flag
     * as one byte, style as a VarInt, and the workers as a VarInt-prefixed list of VarInts capped
     * at 256 entries.
     */
    public static final StreamCodec<ByteBuf, AttackGroundPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, AttackGroundPayload::point,
                    ByteBufCodecs.BOOL, AttackGroundPayload::queue,
                    ByteBufCodecs.VAR_INT, AttackGroundPayload::style,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), AttackGroundPayload::workers,
                    AttackGroundPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
