// Stand-in for Minecraft's ResourceLocationArgument: an id like "minecraft:bat" or "bat".
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    private ResourceLocationArgument() {}

    public static ResourceLocationArgument id() { return new ResourceLocationArgument(); }

    public static ResourceLocation getId(CommandContext<?> context, String name) { return context.getArgument(name, ResourceLocation.class); }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWord();
        int colon = text.indexOf(':');
        String ns = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = colon < 0 ? text : text.substring(colon + 1);
        if (!ns.chars().allMatch(c -> valid((char) c, false)) || !path.chars().allMatch(c -> valid((char) c, true)) || path.isEmpty()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Invalid ID", reader);
        }
        return ResourceLocation.fromNamespaceAndPath(ns, path);
    }

    private static boolean valid(char c, boolean path) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
    }
}
