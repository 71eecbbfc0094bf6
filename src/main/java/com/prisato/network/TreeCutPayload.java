/*
 * Defines the client-to-server packet that names a log block position and a list of worker ids,
 * with the identifier and byte codec used to send and rebuild it.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: send these selected workers to chop the tree at {@code log}. */
public record TreeCutPayload(BlockPos log, List<Integer> workers) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TreeCutPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "tree_cut"));

    /**
     * Writes the position first, then the worker ids as a length-prefixed list of variable-length
     * ints capped at 256 entries; fields are read back in the same order.
     */
    public static final StreamCodec<ByteBuf, TreeCutPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TreeCutPayload::log,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), TreeCutPayload::workers,
            TreeCutPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared identifier so the payload is matched to this codec.
        return TYPE;
    }
}
