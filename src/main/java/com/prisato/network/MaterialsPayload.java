package com.prisato.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Server → client: the materials panel: what the open jobs still {@code needs} (with the stock
 * on hand) and what is {@code missing}, and whether the colony builds for {@code free}.
 */
public record MaterialsPayload(boolean free, List<Line> needs, List<Line> missing)
        implements CustomPacketPayload {

    /** One item: {@code count} needed (or lacking), {@code have} in stock. */
    public record Line(Item item, int count, int have) {}

    public static final Type<MaterialsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "materials"));

    /** Hard cap on each list read off the wire (the server sends at most 40). */
    private static final int MAX_LINES = 64;

    public static final StreamCodec<RegistryFriendlyByteBuf, MaterialsPayload> STREAM_CODEC =
            StreamCodec.of(MaterialsPayload::write, MaterialsPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, MaterialsPayload p) {
        buf.writeBoolean(p.free);
        writeLines(buf, p.needs);
        writeLines(buf, p.missing);
    }

    private static void writeLines(RegistryFriendlyByteBuf buf, List<Line> lines) {
        buf.writeVarInt(lines.size());
        for (Line l : lines) {
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(l.item()));
            buf.writeVarInt(l.count());
            buf.writeVarInt(l.have());
        }
    }

    private static MaterialsPayload read(RegistryFriendlyByteBuf buf) {
        boolean free = buf.readBoolean();
        List<Line> needs = readLines(buf);
        List<Line> missing = readLines(buf);
        return new MaterialsPayload(free, needs, missing);
    }

    private static List<Line> readLines(RegistryFriendlyByteBuf buf) {
        int n = Math.min(buf.readVarInt(), MAX_LINES);
        List<Line> lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
            lines.add(new Line(item, buf.readVarInt(), buf.readVarInt()));
        }
        return lines;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
