/*
 * Presents several item handlers as one, with their slots numbered one after another in
 * constructor order. Every slot operation maps the combined slot to a handler and its own slot
 * through locate, then forwards the call unchanged. Sizes are read from the handlers on every
 * call, so a handler whose slot count changes is followed at once.
 */
package cn.syvenia.tacz.util.itemhandler;

import net.minecraft.world.item.ItemStack;

/**
 * Several handlers' slots one after another as one handler.
 */
public class CombinedInvWrapper implements IItemHandler {
    private final IItemHandler[] handlers;

    public CombinedInvWrapper(IItemHandler... handlers) {
        this.handlers = handlers;
    }

    @Override
    public int getSlots() {
        // The total is summed anew on each call, not cached.
        int slots = 0;
        for (IItemHandler handler : handlers) {
            slots += handler.getSlots();
        }
        return slots;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] at = locate(slot);
        return handlers[at[0]].getStackInSlot(at[1]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] at = locate(slot);
        return handlers[at[0]].insertItem(at[1], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] at = locate(slot);
        return handlers[at[0]].extractItem(at[1], amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] at = locate(slot);
        return handlers[at[0]].getSlotLimit(at[1]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int[] at = locate(slot);
        return handlers[at[0]].isItemValid(at[1], stack);
    }

    /** The handler index and its own slot for a combined slot. */
    private int[] locate(int slot) {
        // Slot counts are subtracted in order until the remainder fits. For example, with handlers
        // of 4 and 9 slots, slot 6 leaves 2 after the first, giving handler 1, slot 2.
        int rest = slot;
        for (int i = 0; i < handlers.length; i++) {
            if (rest < handlers[i].getSlots()) {
                return new int[]{i, rest};
            }
            rest -= handlers[i].getSlots();
        }
        // A slot at or past the total throws. A negative slot fits the first handler and is passed
        // to it unchanged.
        throw new IndexOutOfBoundsException("Slot " + slot + " not in 0.." + (getSlots() - 1));
    }
}
