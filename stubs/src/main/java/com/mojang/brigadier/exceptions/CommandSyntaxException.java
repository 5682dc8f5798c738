// Stand-in for Mojang's Brigadier: a parse or execution error of a command, with the input and
// cursor position where it happened when known.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_CHARS = 10;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    // The text just before the cursor, marked where the error is.
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - CONTEXT_CHARS);
        return (from > 0 ? "..." : "") + input.substring(from, at) + "<--[HERE]";
    }
}
