/*
 * Serializes a blueprint's preview pixels, its material list and its carve value by hand. write
 * and read walk the same field sequence, and the reader recomputes the pixel count from the
 * dimensions because no color count is sent. Materials travel as item registry id and count pairs
 * and are rebuilt in wire order.
 */
package com.prisato.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Server → client: blueprint detail for the preview screen — the preview pixel
 * map (colors), the required materials and the carve value.
 *
 * <p>colors: ARGB ints; the reader takes {@code previewW×previewH} of them (at most 4096).
 * materials: ordered {@code item → count}. Items cross as their registry id.
 */
public record BlueprintDetailPayload(
        String id,
        int previewW,
        int previewH,
        int[] colors,
        Map<Item, Integer> materials,
        int carve) implements CustomPacketPayload {

    public static final Type<BlueprintDetailPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_detail"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintDetailPayload> STREAM_CODEC =
            StreamCodec.of(BlueprintDetailPayload::write, BlueprintDetailPayload::read);

    /**
     * Emits the id, width and height, then every color as a fixed four-byte int, then the material
     * count, each material's item id and count, and finally carve.
     */
    private static void write(RegistryFriendlyByteBuf buf, BlueprintDetailPayload p) {
        buf.writeUtf(p.id);
        buf.writeVarInt(p.previewW);
        buf.writeVarInt(p.previewH);
        // No length prefix is written here. colors must hold exactly min(previewW × previewH,
        // 4096) entries, or the reader takes the wrong bytes for every later field.
        for (int c : p.colors) buf.writeInt(c);
        buf.writeVarInt(p.materials.size());
        for (Map.Entry<Item, Integer> e : p.materials.entrySet()) {
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(e.getKey()));
            buf.writeVarInt(e.getValue());
        }
        buf.writeVarInt(p.carve);
    }

    private static BlueprintDetailPayload read(RegistryFriendlyByteBuf buf) {
        String id = buf.readUtf();
        int w = buf.readVarInt();
        int h = buf.readVarInt();
        // The pixel count comes from the dimensions, clamped to 4096: a 64×64 preview reads 4096
        // ints, and an 80×80 one (6400) is also clamped to 4096.
        int[] colors = new int[Math.min(w * h, 4096)];
        for (int i = 0; i < colors.length; i++) colors[i] = buf.readInt();
        int n = buf.readVarInt();
        // A LinkedHashMap keeps materials in the order they were written; if two ids resolve to
        // the same Item, the later count replaces the earlier one.
        Map<Item, Integer> materials = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
            materials.put(item, buf.readVarInt());
        }
        int carve = buf.readVarInt();
        return new BlueprintDetailPayload(id, w, h, colors, materials, carve);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
