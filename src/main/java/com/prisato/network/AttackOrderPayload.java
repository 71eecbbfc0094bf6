/*
 * Packs an attack order against one entity id into a custom payload, together with a queue flag, a
 * style number and the ordered worker ids. Its codec keeps declaration order on the wire.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Broadcast an attack order against entity {@code target} to a group of
 * workers, optionally queued, with the given {@code style}.
 */
public record AttackOrderPayload(
        int target,
        boolean queue,
        int style,
        List<Integer> workers) implements CustomPacketPayload {

    /**
     * Payload id prisato:attack_order, which the network layer uses to select this codec.
     */
    public static final Type<AttackOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "attack_order"));

    /**
     * The layout matches the ground order except that the target is a VarInt entity id instead of
     * a block position. The worker list is capped at 256 ids, and a small id such as 5 costs one
     * byte.
     */
    public static final StreamCodec<ByteBuf, AttackOrderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AttackOrderPayload::target,
                    ByteBufCodecs.BOOL, AttackOrderPayload::queue,
                    ByteBufCodecs.VAR_INT, AttackOrderPayload::style,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), AttackOrderPayload::workers,
                    AttackOrderPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
