package cn.syvenia.tacz.util.itemhandler;

import net.minecraft.world.item.ItemStack;

/**
 * Slots of items that can be inserted into and extracted from. With simulate set nothing changes;
 * the result tells what would happen.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
