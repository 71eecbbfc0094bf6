/*
 * Mirrors the colony state in one packet by writing the scalar status fields, then three counted
 * sections (items, tasks, zones), then the paused flag. read must consume exactly the sequence
 * write produces. Each section is a VarInt count followed by that many fixed-layout records. Items
 * are rebuilt in wire order through a LinkedHashMap.
 */
package com.prisato.network;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The colony mirror in one state sync: respawn status, worker counts, the
 * colony's item inventory, the task list (with progress), the zones and the
 * paused flag.
 */
public record ColonySyncPayload(
        boolean respawn,
        int delay,
        int maxWorkers,
        int tier,
        int alive,
        boolean free,
        Map<Item, Integer> items,
        List<TaskInfo> tasks,
        List<ZoneInfo> zones,
        boolean paused) implements CustomPacketPayload {

    public static final Type<ColonySyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("prisato", "colony_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ColonySyncPayload> STREAM_CODEC =
            StreamCodec.of(ColonySyncPayload::write, ColonySyncPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, ColonySyncPayload p) {
        // The six status values go first in this exact order, matching the first six reads.
        buf.writeBoolean(p.respawn);
        buf.writeVarInt(p.delay);
        buf.writeVarInt(p.maxWorkers);
        buf.writeVarInt(p.tier);
        buf.writeVarInt(p.alive);
        buf.writeBoolean(p.free);

        // Items cross as a registry id plus a count, so the map's Item keys pass through the item
        // registry on both ends.
        buf.writeVarInt(p.items.size());
        for (var e : p.items.entrySet()) {
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(e.getKey()));
            buf.writeVarInt(e.getValue());
        }

        buf.writeVarInt(p.tasks.size());
        // Each task is eight fields: id, type, shape, min and max corners, done, total and label.
        // read builds TaskInfo from them in the same order.
        for (TaskInfo t : p.tasks) {
            buf.writeVarInt(t.id());
            buf.writeVarInt(t.type());
            buf.writeVarInt(t.shape());
            buf.writeBlockPos(t.min());
            buf.writeBlockPos(t.max());
            buf.writeVarInt(t.done());
            buf.writeVarInt(t.total());
            buf.writeUtf(t.label());
        }

        buf.writeVarInt(p.zones.size());
        for (ZoneInfo z : p.zones) {
            buf.writeVarInt(z.id());
            buf.writeVarInt(z.kind());
            buf.writeBlockPos(z.min());
            buf.writeBlockPos(z.max());
            buf.writeBoolean(z.enabled());
        }
        // The paused flag comes last, so read takes it only after every zone entry has been
        // consumed.
        buf.writeBoolean(p.paused);
    }

    private static ColonySyncPayload read(RegistryFriendlyByteBuf buf) {
        boolean respawn = buf.readBoolean();
        int delay = buf.readVarInt();
        // This value is read into max and passed on as maxWorkers, the third record component.
        int max = buf.readVarInt();
        int tier = buf.readVarInt();
        int alive = buf.readVarInt();
        boolean free = buf.readBoolean();

        int itemCount = buf.readVarInt();
        // A LinkedHashMap keeps the items in written order; two ids resolving to the same Item
        // leave only the later count.
        Map<Item, Integer> items = new java.util.LinkedHashMap<>();
        for (int i = 0; i < itemCount; i++) {
            net.minecraft.world.item.Item item =
                    BuiltInRegistries.ITEM.get(buf.readResourceLocation());
            items.put(item, buf.readVarInt());
        }

        int n = buf.readVarInt();
        List<TaskInfo> tasks = new java.util.ArrayList<>();
        // The loop runs exactly the count that write sent, so an empty task list reads as zero
        // iterations and an empty ArrayList.
        for (int i = 0; i < n; i++) {
            int id = buf.readVarInt();
            int type = buf.readVarInt();
            int shape = buf.readVarInt();
            net.minecraft.core.BlockPos lo = buf.readBlockPos();
            net.minecraft.core.BlockPos hi = buf.readBlockPos();
            int done = buf.readVarInt();
            int total = buf.readVarInt();
            String label = buf.readUtf();
            tasks.add(new TaskInfo(id, type, shape, lo, hi, done, total, label));
        }

        int zoneCount = buf.readVarInt();
        List<ZoneInfo> zones = new java.util.ArrayList<>();
        for (int i = 0; i < zoneCount; i++) {
            // Java evaluates constructor arguments left to right, so this reads id, kind, both
            // corners and enabled in the order write emitted them.
            zones.add(new ZoneInfo(buf.readVarInt(), buf.readVarInt(),
                    buf.readBlockPos(), buf.readBlockPos(), buf.readBoolean()));
        }
        boolean paused = buf.readBoolean();
        return new ColonySyncPayload(respawn, delay, max, tier, alive, free, items, tasks, zones,
                paused);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
