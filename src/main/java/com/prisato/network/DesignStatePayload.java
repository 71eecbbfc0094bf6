/*
 * Carries a design-session flag and a blueprint name from server to client, where ModNetwork hands
 * it to ClientPayloadHandler.onDesignState.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: whether this player is in a design session, and the blueprint's {@code name}. */
public record DesignStatePayload(boolean active, String name) implements CustomPacketPayload {

    public static final Type<DesignStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "design_state"));

    /**
     * Encoded as one boolean byte followed by a length-prefixed UTF-8 string. The name is written
     * even when active is false, so the sender must pass a non-null string, such as "".
     */
    public static final StreamCodec<ByteBuf, DesignStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, DesignStatePayload::active,
                    ByteBufCodecs.STRING_UTF8, DesignStatePayload::name,
                    DesignStatePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
