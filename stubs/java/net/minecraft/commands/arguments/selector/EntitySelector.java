// Stand-in for Minecraft's EntitySelector: a player name, or @s (the source's player) / @p (the source's
// player, else the first online player).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) { this.text = text; }


    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        if (text.equals("@s")) found = source.getPlayer();
        else if (text.equals("@p")) {
            found = source.getPlayer();
            if (found == null && source.getServer() != null) {
                List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
                // Takes the first online player, while Minecraft's @p picks the player nearest the
                // source's position.
                found = all.isEmpty() ? null : all.get(0);
            }
        } else if (source.getServer() != null) found = source.getServer().getPlayerList().getPlayerByName(text);
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
