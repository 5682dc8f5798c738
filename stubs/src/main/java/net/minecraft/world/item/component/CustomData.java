// Stand-in for Minecraft's CustomData item component: a CompoundTag that the stack owns.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** A compound, or its SNBT text. */
    public static final Codec<CustomData> CODEC = new Codec<CustomData>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encode(CustomData data, com.mojang.serialization.DynamicOps<T> ops) {
            return CompoundTag.CODEC.encode(data.copyTag(), ops);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<CustomData> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            com.mojang.serialization.DataResult<String> text = ops.getStringValue(input);
            if (text.isError()) {
                return CompoundTag.CODEC.decode(ops, input).map(CustomData::of);
            }
            try {
                return com.mojang.serialization.DataResult.success(of(net.minecraft.nbt.TagParser.parseCompoundFully(text.getOrThrow())));
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                return com.mojang.serialization.DataResult.error(e::getMessage);
            }
        }
    };
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, new CustomData(tag));
        }
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
