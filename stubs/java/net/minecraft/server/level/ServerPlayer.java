// Stand-in for Minecraft's ServerPlayer: a Player on the server with its server, its connection and the
// system messages it received (chat, command feedback, action-bar text), kept in order for the start code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /** Every system message and action-bar text received, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    private Component tabListDisplayName;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void sendSystemMessage(Component message) { messages.add(message); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    /** The name in the tab list as the TabListNameFormat event last decided it (null: the plain name). */
    public Component getTabListDisplayName() { return tabListDisplayName; }
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        NeoForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    /** Moves to another level (leaving the old one) and place. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            if (level() instanceof ServerLevel old) old.removeEntity(this);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    /** This player's command source: its level, its profile's permission level, feedback to its messages. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, server, serverLevel(), this, server.getProfilePermissions(getGameProfile()),
                getGameProfile().getName());
    }
}
