// Stand-in for Minecraft's NbtOps: DFU codecs over CompoundTag, ListTag and plain value tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private static final Tag END = new Tag.Value(null);

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return END;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the Number's own type, whereas Minecraft's NbtOps stores every number from
        // createNumeric as a double tag.
        return new Tag.Value(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new Tag.Value((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new Tag.Value(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof Tag.Value v && v.value() instanceof Number n ? DataResult.success(n)
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof Tag.Value v && v.value() instanceof String s ? DataResult.success(s)
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only a ListTag streams here; Minecraft's NbtOps also streams byte, int and long array
        // tags.
        return input instanceof ListTag list ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<String, Tag> map = new LinkedHashMap<>();
        tag.keySet().forEach(key -> map.put(key, tag.get(key)));
        return DataResult.success(map);
    }
}
