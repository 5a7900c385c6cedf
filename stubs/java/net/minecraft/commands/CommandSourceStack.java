// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level, and where
// its feedback goes (the player's kept system messages, a given sink, or else System.out for the console).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;

    /** output may be null: feedback then goes to the player, or to System.out when there is none. */
    public CommandSourceStack(Consumer<Component> output, MinecraftServer server, ServerLevel level, ServerPlayer player,
                              int permissionLevel, String textName) {
        this.output = output; this.server = server; this.level = level; this.player = player;
        this.permissionLevel = permissionLevel; this.textName = textName;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { deliver(message.get()); }
    public void sendFailure(Component message) { deliver(message); }
    public void sendSystemMessage(Component message) { deliver(message); }

    private void deliver(Component message) {
        if (output != null) output.accept(message);
        else if (player != null) player.sendSystemMessage(message);
        else System.out.println(message.getString());
    }
}
