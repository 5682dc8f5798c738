// Stand-in for Mojang's Brigadier: a cursor over a command string with typed readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Among typed readers only readInt is offered; readLong, readFloat, readDouble and readBoolean are
 * absent. A digit run that overflows, such as 99999999999, reports "Invalid number '99999999999'",
 * where Brigadier says "Invalid integer". In both, the cursor goes back to the start of the
 * number.
 */
public class StringReader {
    private static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    private static final SimpleCommandExceptionType EXPECTED_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType UNCLOSED_QUOTE = simple("Unclosed quoted string");
    private static final DynamicCommandExceptionType INVALID_NUMBER =
            new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid number '" + v + "'"));
    private static final DynamicCommandExceptionType INVALID_ESCAPE =
            new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid escape sequence '\\" + v + "' in quoted string"));
    private static final DynamicCommandExceptionType EXPECTED_CHAR =
            new DynamicCommandExceptionType(v -> new LiteralMessage("Expected '" + v + "'"));

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) skip();
    }

    public static boolean isAllowedNumber(char c) {
        return c >= '0' && c <= '9' || c == '.' || c == '-';
    }

    public static boolean isQuotedStringStart(char c) {
        return c == '"' || c == '\'';
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readNumberText(SimpleCommandExceptionType expected) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        if (start == cursor) throw expected.createWithContext(this);
        return string.substring(start, cursor);
    }

    private CommandSyntaxException invalidNumber(int start, String text) {
        cursor = start;
        return INVALID_NUMBER.createWithContext(this, text);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String text = readNumberText(EXPECTED_INT);
        try { return Integer.parseInt(text); } catch (NumberFormatException e) { throw invalidNumber(start, text); }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (!isQuotedStringStart(quote)) throw EXPECTED_QUOTE.createWithContext(this);
        skip();
        return readStringUntil(quote);
    }

    // Reads up to the closing terminator, honouring backslash escapes of the terminator and backslash.
    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') {
                    cursor--;
                    throw INVALID_ESCAPE.createWithContext(this, String.valueOf(c));
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == terminator) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw UNCLOSED_QUOTE.createWithContext(this);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        if (isQuotedStringStart(peek())) return readQuotedString();
        return readUnquotedString();
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw EXPECTED_CHAR.createWithContext(this, String.valueOf(c));
        skip();
    }
}
