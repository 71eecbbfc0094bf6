package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: blueprint design {@code action} (0 new, 1 edit, 2 save, 3 leave, 4 clear,
 *  5 delete) with a blueprint {@code name} or {@code id} ("" when unused). */
public record DesignActionPayload(int action, String name, String id) implements CustomPacketPayload {

    public static final Type<DesignActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "design_action"));

    public static final StreamCodec<ByteBuf, DesignActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DesignActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, DesignActionPayload::name,
                    ByteBufCodecs.STRING_UTF8, DesignActionPayload::id,
                    DesignActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
