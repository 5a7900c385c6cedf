// Stand-in for NeoForge's PayloadRegistrar: keeps, per payload type, its codec and the handler of the
// receiving side (playToClient: the client's, playToServer: the server's). PacketDistributor looks them up.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }


    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, new Registration<>(type, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, new Registration<>(type, codec, handler));
        return this;
    }

    /** A type registered again (the mod loaded afresh in the same JVM) takes the newer registration. */
    private static void put(Map<CustomPacketPayload.Type<?>, Registration<?>> map, Registration<?> r) { map.put(r.type(), r); }

    /** The client-side registration of a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> toClient(CustomPacketPayload.Type<T> type) { return (Registration<T>) TO_CLIENT.get(type); }

    /** The server-side registration of a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> toServer(CustomPacketPayload.Type<T> type) { return (Registration<T>) TO_SERVER.get(type); }
}
