/*
 * Hand-serializes one blueprint's 3D preview: id and name strings, three size values, then a
 * palette array and a runs array. Each array is sent as a VarInt length followed by VarInt
 * elements, and the reader clamps both lengths before allocating.
 */
package com.prisato.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: one blueprint's 3D-preview data: its size, a {@code palette}
 * and the {@code runs} that describe the filled voxels.
 */
public record BlueprintViewPayload(String id, String name, int sx, int sy, int sz,
                                   int[] palette, int[] runs) implements CustomPacketPayload {

    public static final Type<BlueprintViewPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_view"));

    public static final StreamCodec<ByteBuf, BlueprintViewPayload> STREAM_CODEC =
            StreamCodec.of(BlueprintViewPayload::write, BlueprintViewPayload::read);

    /**
     * Largest palette the reader will allocate.
     */
    private static final int MAX_PALETTE = 4096;
    /**
     * Largest runs array the reader will allocate, so the array stays at most 400,000 entries
     * whatever length prefix arrives.
     */
    private static final int MAX_RUNS = 400_000;   // client-side read bound

    private static void write(ByteBuf buf, BlueprintViewPayload p) {
        ByteBufCodecs.STRING_UTF8.encode(buf, p.id);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.name);
        VarInt.write(buf, p.sx);
        VarInt.write(buf, p.sy);
        VarInt.write(buf, p.sz);
        VarInt.write(buf, p.palette.length);
        // Every element is a VarInt, so values 0 to 127 take one byte and any negative value takes
        // five.
        for (int v : p.palette) VarInt.write(buf, v);
        VarInt.write(buf, p.runs.length);
        for (int v : p.runs) VarInt.write(buf, v);
    }

    private static BlueprintViewPayload read(ByteBuf buf) {
        String id = ByteBufCodecs.STRING_UTF8.decode(buf);
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        int sx = VarInt.read(buf);
        int sy = VarInt.read(buf);
        int sz = VarInt.read(buf);
        // The reader takes at most MAX_PALETTE entries, so writers must keep palette.length within
        // 4096; otherwise leftover palette values would be read as the runs length.
        int[] palette = new int[Math.min(VarInt.read(buf), MAX_PALETTE)];
        for (int i = 0; i < palette.length; i++) palette[i] = VarInt.read(buf);
        // The same clamp applies to runs at MAX_RUNS; keeping runs.length within it keeps the two
        // sides aligned.
        int[] runs = new int[Math.min(VarInt.read(buf), MAX_RUNS)];
        for (int i = 0; i < runs.length; i++) runs[i] = VarInt.read(buf);
        return new BlueprintViewPayload(id, name, sx, sy, sz, palette, runs);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
