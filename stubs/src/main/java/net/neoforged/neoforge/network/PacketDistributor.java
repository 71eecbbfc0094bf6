// Stand-in for NeoForge's PacketDistributor (host not available here): payloads go through their codec to bytes and back, handled on the other side's next tick.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in hook for the client stand-in: the client's own player for a connection's ServerPlayer. */
    public static Function<ServerPlayer, Player> clientPlayer = p -> p;
    /** The client's task queue, run at the start of each client tick (GameConsole). */
    public static final Queue<Runnable> CLIENT_TASKS = new ConcurrentLinkedQueue<>();

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        // The first player in the server's list counts as the sender, so with several players
        // every payload is handled as theirs, and with no players get(0) throws; NeoForge sends
        // through the client's own connection.
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        send(payload, true, () -> player, server::execute);
        for (CustomPacketPayload p : payloads) send(p, true, () -> player, server::execute);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, false, () -> clientPlayer.apply(player), CLIENT_TASKS::add);
        for (CustomPacketPayload p : payloads) send(p, false, () -> clientPlayer.apply(player), CLIENT_TASKS::add);
    }

    public static void runClientTasks() {
        for (Runnable task; (task = CLIENT_TASKS.poll()) != null; ) task.run();
    }

    @SuppressWarnings("unchecked")
    private static void send(CustomPacketPayload payload, boolean toServer, Supplier<Player> receiver,
            Consumer<Runnable> queue) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Registration out = PayloadRegistrar.get(id);
        if (out == null || (toServer ? !out.toServer() : !out.toClient())) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to be sent "
                    + (toServer ? "to the server" : "to the client"));
        }
        ByteBuf wire = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(wire, MinecraftServer.current().registryAccess());
        ResourceLocation.STREAM_CODEC.encode(buf, id);
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) out.codec()).encode(buf, payload);

        // the receiving side: read the id, find its registration, decode with its codec
        PayloadRegistrar.Registration in = PayloadRegistrar.get(ResourceLocation.STREAM_CODEC.decode(buf));
        Object received = in.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        IPayloadContext context = receiver::get;
        queue.accept(() -> ((IPayloadHandler<Object>) in.handler()).handle(received, context));
    }
}
