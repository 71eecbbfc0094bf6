package com.prisato.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client asks the server to assign an area work task to the worker units with
 * the given ids. {@code a}/{@code b} are the area corners, {@code item} the
 * item the task works with.
 */
public record AreaTaskPayload(int kind, int shape, int filter, BlockPos a, BlockPos b,
        ResourceLocation item, List<Integer> workers) implements CustomPacketPayload {

    public static final Type<AreaTaskPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("prisato", "area_task"));

    /** Hard cap on the worker-id list read off the wire (bounds alloc on bad data). */
    private static final int MAX_WORKERS = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, AreaTaskPayload> STREAM_CODEC =
            StreamCodec.of(AreaTaskPayload::write, AreaTaskPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, AreaTaskPayload p) {
        buf.writeVarInt(p.kind);
        buf.writeVarInt(p.shape);
        buf.writeVarInt(p.filter);
        buf.writeBlockPos(p.a);
        buf.writeBlockPos(p.b);
        buf.writeResourceLocation(p.item);
        // Only the first 256 ids are sent and the rest are dropped, so the count never exceeds
        // what the reader accepts.
        int n = Math.min(p.workers.size(), MAX_WORKERS);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeVarInt(p.workers.get(i));
    }

    /**
     * Fields must be read in exactly the order write puts them on the wire.
     */
    private static AreaTaskPayload read(RegistryFriendlyByteBuf buf) {
        int kind = buf.readVarInt();
        int shape = buf.readVarInt();
        int filter = buf.readVarInt();
        BlockPos a = buf.readBlockPos();
        BlockPos b = buf.readBlockPos();
        ResourceLocation item = buf.readResourceLocation();
        // A negative count becomes 0 and anything above 256 becomes 256, so the list never
        // preallocates more than 256 slots.
        int n = Math.max(0, Math.min(buf.readVarInt(), MAX_WORKERS));
        java.util.List<Integer> workers = new java.util.ArrayList<>(n);
        for (int i = 0; i < n; i++) workers.add(buf.readVarInt());
        return new AreaTaskPayload(kind, shape, filter, a, b, item, workers);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
