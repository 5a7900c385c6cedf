// Stand-in for Minecraft's EntityArgument: only the single-player form; the player is looked up by name
// among the online players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            String sel = reader.readWord();
            // Only @s and @p parse here, while Minecraft also accepts @r and bracketed selector
            // arguments.
            if (sel.equals("@s") || sel.equals("@p")) return new EntitySelector(sel);
            reader.setCursor(start);
            throw CommandSyntaxException.at("Unknown selector type '" + sel + "'", reader);
        }
        String name = reader.readUnquotedString();
        // A UUID fails this length check here, though Minecraft accepts one.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Invalid name or UUID", reader);
        }
        return new EntitySelector(name);
    }
}
