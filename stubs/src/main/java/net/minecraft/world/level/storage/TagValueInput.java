// Stand-in for Minecraft's TagValueInput: ValueInput over a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.serialization.v1.value.FabricValueInput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class TagValueInput implements ValueInput, FabricValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        // A value that fails to parse gives empty with no report, unlike Minecraft, which reports
        // the error to its problem reporter before giving empty.
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return (byte) tag.getIntOr(key, fallback);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        tag.getListOrEmpty(key).forEach(child -> {
            if (child instanceof CompoundTag compound) {
                children.add(new TagValueInput(compound));
            }
        });
        return children;
    }

    @Override
    public Optional<byte[]> getOptionalByteArray(String key) {
        return tag.get(key) instanceof Tag.Value v && v.value() instanceof byte[] bytes ? Optional.of(bytes.clone()) : Optional.empty();
    }
}
