// Stand-in for Mojang's Brigadier: a string argument, as a quotable phrase.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class StringArgumentType implements ArgumentType<String> {
    private static final SimpleCommandExceptionType EXPECTED = new SimpleCommandExceptionType(new LiteralMessage("Expected string"));
    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
            return rest;
        }
        boolean quoted = reader.canRead() && StringReader.isQuotedStringStart(reader.peek());
        String value = type == StringType.SINGLE_WORD ? reader.readUnquotedString() : reader.readString();
        // Brigadier returns the empty value here instead, while this stub throws "Expected string"
        // when an unquoted value comes out empty.
        if (value.isEmpty() && !quoted) throw EXPECTED.createWithContext(reader);
        return value;
    }

    // Quotes the text (escaping quotes and backslashes) unless it reads back as one unquoted word.
    public static String escapeIfRequired(String input) {
        // Brigadier hands back empty input unchanged, but because this starts false for empty
        // input, this stub quotes it as a pair of quote marks.
        boolean plain = !input.isEmpty();
        for (char c : input.toCharArray()) {
            if (!StringReader.isAllowedInUnquotedString(c)) {
                plain = false;
                break;
            }
        }
        if (plain) return input;
        StringBuilder out = new StringBuilder("\"");
        for (char c : input.toCharArray()) {
            if (c == '\\' || c == '"') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override
    public String toString() {
        return "string(" + type + ")";
    }

    public enum StringType {
        SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE
    }
}
