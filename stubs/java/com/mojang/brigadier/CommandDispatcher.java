// Stand-in for brigadier's CommandDispatcher: a small working dispatcher. It walks the literal/argument
// tree word by word (a literal that matches the next word wins over arguments), skips nodes whose
// `requires` fails, runs the reached node's command, and reports bad input as a CommandSyntaxException.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub has no redirects, forks, result consumer or completion suggestions, unlike brigadier's
 * CommandDispatcher, so execute runs at most one command and returns its result as it is.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    public static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(context.getNodes().isEmpty() ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT, reader);
        }
        if (context.getCommand() == null) throw CommandSyntaxException.at(UNKNOWN_COMMAND, reader);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, new LinkedHashMap<>(), null, new ArrayList<>());
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> args,
                                       Command<S> command, List<CommandNode<S>> nodes) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int cursor = original.getCursor();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(cursor);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.at(TRAILING_DATA, reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(child);
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, source, childArgs, child.getCommand(), childNodes);
            } else {
                result = new ParseResults<>(new CommandContext<>(source, original.getString(), childArgs, child.getCommand(), childNodes),
                        reader, Map.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        if (best != null) return best;
        return new ParseResults<>(new CommandContext<>(source, original.getString(), args, command, nodes), original, errors);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if (!a.getReader().canRead() && b.getReader().canRead()) return true;
        if (a.getReader().canRead() && !b.getReader().canRead()) return false;
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }

    /** The literal child matching the next word if there is one, otherwise every argument child. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(word)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
