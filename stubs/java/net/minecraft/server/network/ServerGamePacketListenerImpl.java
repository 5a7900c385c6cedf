// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Vanilla packets go
// nowhere (mod payloads travel through PacketDistributor); what was sent is kept, unread.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }

    public void send(Packet<?> packet) { sent.add(packet); }
    public MinecraftServer getServer() { return server; }
}
