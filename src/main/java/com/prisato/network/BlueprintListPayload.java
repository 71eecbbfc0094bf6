/*
 * Hand-written codec for the blueprint card list: write sends the folder name, an entry count and
 * then eight fields per entry, and read consumes them in the same order to rebuild BlueprintEntry
 * records. Nothing on the wire marks field boundaries, so the two methods must change together.
 */
package com.prisato.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the blueprint cards for the selection console, with the blueprint
 *  {@code folder} they come from. */
public record BlueprintListPayload(String folder, List<BlueprintEntry> entries)
        implements CustomPacketPayload {

    public static final Type<BlueprintListPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "bp_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintListPayload> STREAM_CODEC =
            StreamCodec.of(BlueprintListPayload::write, BlueprintListPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, BlueprintListPayload p) {
        buf.writeUtf(p.folder);
        buf.writeVarInt(p.entries.size());
        for (BlueprintEntry e : p.entries) {
            buf.writeUtf(e.id());
            buf.writeUtf(e.name());
            buf.writeVarInt(e.sx());
            buf.writeVarInt(e.sy());
            buf.writeVarInt(e.sz());
            buf.writeVarInt(e.blocks());
            // Shifting by 1024 keeps small negative floors cheap, because a VarInt spends five
            // bytes on any negative value. For example, floor -3 goes out as 1021, which takes two
            // bytes.
            buf.writeVarInt(e.floor() + 1024);   // floor can be negative
            buf.writeBoolean(e.canEdit());
        }
    }

    private static BlueprintListPayload read(RegistryFriendlyByteBuf buf) {
        String folder = buf.readUtf();
        int n = buf.readVarInt();
        // Entries are appended in wire order, so the receiver sees them in the same order the
        // sender listed them.
        java.util.List<BlueprintEntry> list = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            String id = buf.readUtf();
            String name = buf.readUtf();
            int sx = buf.readVarInt();
            int sy = buf.readVarInt();
            int sz = buf.readVarInt();
            int blocks = buf.readVarInt();
            // Undoes the write-side shift: 1021 read back gives 1021 - 1024 = -3. Int arithmetic
            // wraps the same way in both directions, so every floor value round-trips.
            int floor = buf.readVarInt() - 1024;
            boolean canEdit = buf.readBoolean();
            list.add(new BlueprintEntry(id, name, sx, sy, sz, blocks, floor, canEdit));
        }
        return new BlueprintListPayload(folder, list);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
