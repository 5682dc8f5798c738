package com.tacz.guns.util;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The mod's data on a stack lives in the vanilla custom data component, read and written as one
 * CompoundTag; a stack inside that data is kept in the item stack codec's form.
 */
public final class ItemNbtUtils {
    private ItemNbtUtils() {
    }

    /** A copy of the stack's custom data; changing it changes nothing until updateTag. */
    public static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Edits the custom data; data left empty removes the component. */
    public static void updateTag(ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, updater);
    }

    /** The stack saved in the tag, or an empty stack for an empty or unreadable tag. */
    public static ItemStack loadItemStack(CompoundTag tag) {
        if (tag.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return ItemStack.CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(ItemStack.EMPTY);
    }

    /** The stack in its saved form; an empty stack saves as an empty tag. */
    public static CompoundTag saveItemStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return new CompoundTag();
        }
        Tag tag = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).result().orElse(null);
        return tag instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
