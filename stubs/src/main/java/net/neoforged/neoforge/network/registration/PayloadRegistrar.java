// Stand-in for NeoForge's PayloadRegistrar (host not available here): records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps every registration in one static map shared by all registrars and readable through get,
 * which NeoForge's PayloadRegistrar does not offer.
 */
public class PayloadRegistrar {
    /** A registered payload and the way it travels. */
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
            boolean toServer, boolean toClient) {}

    private static final Map<ResourceLocation, Registration> REGISTERED = new HashMap<>();

    /**
     * The version is ignored here, whereas NeoForge attaches it to the registered payloads for
     * version checks.
     */
    public PayloadRegistrar(String version) {
    }

    public static Registration get(ResourceLocation id) {
        return REGISTERED.get(id);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(type, new Registration(reader, handler, true, false));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(type, new Registration(reader, handler, false, true));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Registration registration) {
        if (REGISTERED.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }
}
