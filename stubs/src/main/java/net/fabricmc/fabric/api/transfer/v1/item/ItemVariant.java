// Stand-in for Fabric Transfer API's ItemVariant: an item with its data components and no count.
// Two variants are equal when their item and components are.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemVariant implements TransferVariant<Item> {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);
    private final ItemStack stack;

    private ItemVariant(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    @Override
    public boolean isBlank() {
        return stack.isEmpty();
    }

    @Override
    public Item getObject() {
        return stack.getItem();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isBlank() ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && (isBlank() ? other.isBlank()
                : !other.isBlank() && ItemStack.isSameItemSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return isBlank() ? 0 : stack.getItem().hashCode() * 31 + stack.getComponents().hashCode();
    }

    @Override
    public String toString() {
        return "ItemVariant{" + stack + "}";
    }
}
