// Stand-in for REI's EntryStack: one entry (here an item stack) that REI lists and shows; equal when
// the stacks are the same item with the same components and count.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class EntryStack<T> implements Renderer {
    private final T value;

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntryStack<?> stack)) {
            return false;
        }
        if (value instanceof ItemStack a && stack.value instanceof ItemStack b) {
            return ItemStack.matches(a, b);
        }
        return value.equals(stack.value);
    }

    @Override
    public int hashCode() {
        return value instanceof ItemStack stack ? 31 * String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() + stack.getCount()
                : value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
