// Stand-in for Minecraft's CompoundTag: named tags, with the typed getters the project calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Keeps named tags in insertion order; the typed getters read a plain Value and give empty, or the
 * fallback, when the key is missing or holds another kind, so a number reads through any numeric
 * getter (an int 3 gives 3.0 from getDouble).
 */
public class CompoundTag implements Tag {
    /** Carries the tag through any format by converting it with NbtOps. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CompoundTag tag, DynamicOps<T> ops) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, tag));
        }

        @Override
        public <T> DataResult<CompoundTag> decode(DynamicOps<T> ops, T input) {
            return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag ? DataResult.success(tag)
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };
    /**
     * A LinkedHashMap, so keySet, copy and toString follow insertion order, unlike Minecraft's
     * CompoundTag, whose HashMap keeps no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putByte(String key, byte value) {
        tags.put(key, new Value(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new Value(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new Value(value));
    }

    public void putString(String key, String value) {
        tags.put(key, new Value(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value((byte) (value ? 1 : 0)));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    private Optional<Object> value(String key) {
        return tags.get(key) instanceof Value v ? Optional.of(v.value()) : Optional.empty();
    }

    private Optional<Number> number(String key) {
        return value(key).filter(Number.class::isInstance).map(Number.class::cast);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return number(key).map(Number::floatValue).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return number(key).map(Number::doubleValue).orElse(fallback);
    }

    public Optional<Boolean> getBoolean(String key) {
        return number(key).map(n -> n.byteValue() != 0);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return value(key).filter(String.class::isInstance).map(String.class::cast);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Values print without SNBT type suffixes (a byte 1 prints as 1, not 1b as in Minecraft),
        // so reading this text back gives an int.
        StringBuilder sb = new StringBuilder("{");
        // A key with characters that SNBT does not allow bare (such as "minecraft:custom_data") is quoted.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "")
                .append(!k.isEmpty() && k.chars().allMatch(c -> StringReader.isAllowedInUnquotedString((char) c)) ? k
                        : '"' + k.replace("\\", "\\\\").replace("\"", "\\\"") + '"')
                .append(':').append(v));
        return sb.append('}').toString();
    }
}
