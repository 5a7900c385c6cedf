// Stand-in for NeoForge's PacketDistributor. Client and server share this process: a payload is encoded
// with its registered StreamCodec into a real buffer, decoded again, and handed to the other side's
// handler. To the server: the handler gets the ServerPlayer (of MinecraftServer.current) whose UUID is the
// local player's. To a player: delivered only if that player is the local one
// (Minecraft.getInstance().player, same UUID); the handler gets the local player. Others have no client here.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current;
        Player local = Minecraft.getInstance().player;
        if (server == null || local == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) return;
        for (CustomPacketPayload p : all(payload, payloads)) toServer(p, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) toClient(p, player);
    }

    /**
     * Every other player in a ServerLevel counts as tracking here, however far away, whereas
     * NeoForge sends only to players whose clients track the entity.
     */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : tracking(entity)) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Set<ServerPlayer> to = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) to.add(self);
        to.addAll(tracking(entity));
        for (ServerPlayer player : to) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (player == excluded) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }


    /** Players tracking an entity: the other players in its level. */
    private static List<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level)
            for (ServerPlayer p : level.players()) if (p != entity) out.add(p);
        return out;
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload[] rest) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(first);
        list.addAll(List.of(rest));
        return list;
    }

    private static <T extends CustomPacketPayload> void toClient(T payload, ServerPlayer to) {
        Player local = Minecraft.getInstance().player;
        if (local == null || !local.getUUID().equals(to.getUUID())) return;
        PayloadRegistrar.Registration<T> r = PayloadRegistrar.toClient(type(payload));
        if (r == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the client");
        // The handler runs inside the sender's call, whereas NeoForge delivers a payload later, on
        // the receiving side.
        r.handler().handle(roundTrip(r, payload), IPayloadContext.of(local));
    }

    private static <T extends CustomPacketPayload> void toServer(T payload, ServerPlayer from) {
        PayloadRegistrar.Registration<T> r = PayloadRegistrar.toServer(type(payload));
        if (r == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the server");
        r.handler().handle(roundTrip(r, payload), IPayloadContext.of(from));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(T payload) { return (CustomPacketPayload.Type<T>) payload.type(); }

    private static <T extends CustomPacketPayload> T roundTrip(PayloadRegistrar.Registration<T> r, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN, ConnectionType.NEOFORGE);
        try {
            r.codec().encode(buf, payload);
            T decoded = r.codec().decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return decoded;
        } finally {
            buf.release();
        }
    }
}
