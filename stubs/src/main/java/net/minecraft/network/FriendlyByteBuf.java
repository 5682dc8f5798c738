// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with the game's value forms (VarInt,
// VarLong, length-prefixed UTF-8, identifiers, block positions, enums, UUIDs, byte arrays, maps).
// Every call reads or writes the wrapped buffer itself, so both share their indexes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Wraps a netty ByteBuf instead of being one, as Minecraft's class is. Most forms match the
 * game's: VarInt and VarLong groups, UTF-8 strings checked on read against three bytes a
 * character, ordinals for enums, and two longs for a UUID. Two differ: a block position is three
 * ints here, not Minecraft's single packed long, and writeNbt and readNbt use their own layout
 * (VarInt counts, no end tag, no list element type), so their bytes cannot be read as the game's
 * NBT.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Seven bits a byte, low group first, the high bit set while more follow; at most 5 bytes. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        return (int) readVar(5);
    }

    /** As writeVarInt, for longs; at most 10 bytes. */
    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        return readVar(10);
    }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new DecoderException("VarInt longer than " + maxBytes + " bytes");
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    /** The UTF-8 byte count as a VarInt, then the bytes; more than maxLength chars is refused. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes < 0 || bytes > (long) maxLength * 3 || bytes > source.readableBytes()) {
            throw new DecoderException("Bad string length " + bytes + " (max " + maxLength + " characters)");
        }
        String text = source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new DecoderException("String too long (" + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        String text = readUtf();
        try {
            return Identifier.parse(text);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("Bad identifier " + text, e);
        }
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(source.readInt(), source.readInt(), source.readInt());
    }

    /** The constant's ordinal as a VarInt. */
    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] values = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** The length as a VarInt, then the bytes. */
    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength || length > source.readableBytes()) {
            throw new DecoderException("Bad byte array length " + length + " (max " + maxLength + ")");
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    /** The entry count as a VarInt, then each key and value in the map's order. */
    public <K, V> FriendlyByteBuf writeMap(Map<K, V> map, BiConsumer<? super FriendlyByteBuf, K> keyWriter,
            BiConsumer<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        map.forEach((key, value) -> {
            keyWriter.accept(this, key);
            valueWriter.accept(this, value);
        });
        return this;
    }

    /**
     * A tag as a type byte and its value: 0 none, 1-6 byte, short, int, long, float, double, 8
     * string, 9 list (VarInt size, tags), 10 compound (VarInt size, name and tag for each).
     */
    public FriendlyByteBuf writeNbt(Tag tag) {
        switch (tag) {
            case CompoundTag compound -> {
                source.writeByte(10);
                writeVarInt(compound.size());
                for (String key : compound.keySet()) {
                    writeUtf(key);
                    writeNbt(compound.get(key));
                }
            }
            case ListTag list -> {
                source.writeByte(9);
                writeVarInt(list.size());
                list.forEach(this::writeNbt);
            }
            case Tag.Value(Object value) when value == null -> source.writeByte(0);
            case Tag.Value(Byte value) -> source.writeByte(1).writeByte(value);
            case Tag.Value(Short value) -> source.writeByte(2).writeShort(value);
            case Tag.Value(Integer value) -> source.writeByte(3).writeInt(value);
            case Tag.Value(Long value) -> source.writeByte(4).writeLong(value);
            case Tag.Value(Float value) -> source.writeByte(5).writeFloat(value);
            case Tag.Value(Double value) -> source.writeByte(6).writeDouble(value);
            case Tag.Value(String value) -> {
                source.writeByte(8);
                writeUtf(value, Integer.MAX_VALUE / 3);
            }
            case Tag.Value(Boolean value) -> source.writeByte(1).writeByte(value ? 1 : 0);
            // Other numbers (a number read from text): a whole one is written as an int, else as a double.
            case Tag.Value(Number value) when value.doubleValue() == value.intValue() -> source.writeByte(3).writeInt(value.intValue());
            case Tag.Value(Number value) -> source.writeByte(6).writeDouble(value.doubleValue());
            default -> throw new EncoderException("Cannot write tag " + tag);
        }
        return this;
    }

    public Tag readNbt() {
        return readNbt(0);
    }

    private Tag readNbt(int depth) {
        if (depth > 512) {
            throw new DecoderException("Tag nested deeper than 512");
        }
        byte type = source.readByte();
        return switch (type) {
            case 0 -> new Tag.Value(null);
            case 1 -> new Tag.Value(source.readByte());
            case 2 -> new Tag.Value(source.readShort());
            case 3 -> new Tag.Value(source.readInt());
            case 4 -> new Tag.Value(source.readLong());
            case 5 -> new Tag.Value(source.readFloat());
            case 6 -> new Tag.Value(source.readDouble());
            case 8 -> new Tag.Value(readUtf(Integer.MAX_VALUE / 3));
            case 9 -> {
                ListTag list = new ListTag();
                for (int i = readVarInt(); i > 0; i--) {
                    list.add(readNbt(depth + 1));
                }
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (int i = readVarInt(); i > 0; i--) {
                    compound.put(readUtf(), readNbt(depth + 1));
                }
                yield compound;
            }
            default -> throw new DecoderException("Unknown tag type " + type);
        };
    }

    // Plain ByteBuf calls, passed to the wrapped buffer.

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        source.readBytes(into);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean isReadable() {
        return source.isReadable();
    }

    public boolean release() {
        return source.release();
    }
}
