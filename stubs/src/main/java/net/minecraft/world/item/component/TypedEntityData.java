// Stand-in for Minecraft's TypedEntityData item component: the saved data of an entity or block
// entity, with its type kept apart from the tag (saved as the tag's "id").
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public final class TypedEntityData<IdType> {
    private final IdType type;
    private final CompoundTag tag;

    private TypedEntityData(IdType type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public static <IdType> TypedEntityData<IdType> of(IdType type, CompoundTag tag) {
        CompoundTag copy = tag.copy();
        copy.remove("id");
        return new TypedEntityData<>(type, copy);
    }

    /** The tag with "id" naming the type in the registry. */
    public static <IdType> Codec<TypedEntityData<IdType>> codec(Registry<IdType> registry) {
        return CompoundTag.CODEC.flatXmap(tag -> {
            Identifier id = tag.getString("id").map(Identifier::tryParse).orElse(null);
            IdType type = id == null ? null : registry.getValue(id);
            return type == null ? DataResult.error(() -> "Unknown type: " + id) : DataResult.success(of(type, tag));
        }, data -> {
            CompoundTag tag = data.tag.copy();
            tag.putString("id", registry.getKey(data.type).toString());
            return DataResult.success(tag);
        });
    }

    public IdType type() {
        return type;
    }

    public CompoundTag copyTagWithoutId() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedEntityData<?> other && other.type == type && other.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(type) * 31 + tag.hashCode();
    }
}
