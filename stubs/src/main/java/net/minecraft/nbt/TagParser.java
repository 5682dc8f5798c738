// Stand-in for Minecraft's TagParser: reads SNBT text, e.g. {a:1b,b:"x",c:[1,2],d:[I;1,2]}, into tags.
// Numbers keep their kind by suffix (b, s, l, f, d; none: int, or double with a dot); true and false are
// bytes; typed arrays are read as lists.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Parses recursively: parseCompoundFully demands a leading brace and no trailing text, value
 * dispatches on the next character to compound, list, quoted string or an unquoted token, and
 * scalar turns a token into a typed number, a boolean byte or, when parsing fails, the token
 * itself as a string, so "12x" stays a string and so does "3000000000", which overflows an int.
 */
public final class TagParser {
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(
            new LiteralMessage("Unexpected trailing data"));
    private static final SimpleCommandExceptionType EXPECTED_KEY = new SimpleCommandExceptionType(
            new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType EXPECTED_VALUE = new SimpleCommandExceptionType(
            new LiteralMessage("Expected value"));
    private static final SimpleCommandExceptionType EXPECTED_COMPOUND = new SimpleCommandExceptionType(
            new LiteralMessage("Expected a compound tag"));

    private TagParser() {
    }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != '{') {
            throw EXPECTED_COMPOUND.createWithContext(reader);
        }
        CompoundTag tag = compound(reader);
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw TRAILING.createWithContext(reader);
        }
        return tag;
    }

    private static Tag value(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        char next = reader.peek();
        if (next == '{') {
            return compound(reader);
        }
        if (next == '[') {
            return list(reader);
        }
        if (StringReader.isQuotedStringStart(next)) {
            return new Tag.Value(reader.readQuotedString());
        }
        String token = reader.readUnquotedString();
        if (token.isEmpty()) {
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        return new Tag.Value(scalar(token));
    }

    private static Object scalar(String token) {
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
            return (byte) (token.equalsIgnoreCase("true") ? 1 : 0);
        }
        String body = token.substring(0, token.length() - 1);
        try {
            switch (Character.toLowerCase(token.charAt(token.length() - 1))) {
                case 'b': return Byte.parseByte(body);
                case 's': return Short.parseShort(body);
                case 'l': return Long.parseLong(body);
                case 'f': return Float.parseFloat(body);
                case 'd': return Double.parseDouble(body);
                default: return token.contains(".") ? (Object) Double.parseDouble(token) : (Object) Integer.parseInt(token);
            }
        } catch (NumberFormatException e) {
            return token;
        }
    }

    private static CompoundTag compound(StringReader reader) throws CommandSyntaxException {
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty()) {
                throw EXPECTED_KEY.createWithContext(reader);
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, value(reader));
            if (!separator(reader, '}')) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private static ListTag list(StringReader reader) throws CommandSyntaxException {
        reader.expect('[');
        if (reader.canRead(2) && "BIL".indexOf(reader.peek()) >= 0 && reader.peek(1) == ';') {
            reader.skip();
            reader.skip();
        }
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(value(reader));
            if (!separator(reader, ']')) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        return list;
    }

    /** Reads a comma if one follows; false at the closing character. */
    private static boolean separator(StringReader reader, char end) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        if (reader.canRead() && reader.peek() == end) {
            return false;
        }
        throw EXPECTED_VALUE.createWithContext(reader);
    }
}
