// Stand-in for brigadier's CommandSyntaxException: a message plus where in the typed line it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(String message, StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    /** The bare message, e.g. "Float must not be less than 0.1, found 0.0". */
    public String getRawMessage() { return rawMessage; }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /** The last few characters before the error and the marker, as the game shows below the message. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder b = new StringBuilder();
        if (at > CONTEXT_AMOUNT) b.append("...");
        b.append(input, Math.max(0, at - CONTEXT_AMOUNT), at).append("<--[HERE]");
        return b.toString();
    }
}
