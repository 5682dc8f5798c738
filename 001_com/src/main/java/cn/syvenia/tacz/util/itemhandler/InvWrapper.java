/*
 * Adapts a Container to the item handler interface, with one handler slot per container slot.
 * Inserts merge only into an empty slot or one holding the same item and components. Real changes
 * write a new stack with setItem and call setChanged, while simulated calls compute the same
 * result without writing.
 */
package cn.syvenia.tacz.util.itemhandler;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A container's slots as handler slots, e.g. a player's inventory.
 */
public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return container.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Empty stacks and stacks the container refuses for this slot come back whole.
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack present = getStackInSlot(slot);
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) {
            return stack;
        }
        // The cap is the smaller of the container's limit and the item's own stack size. For
        // example, with 60 present, a limit of 64 and 10 offered, 4 move and a copy of 6 comes
        // back.
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - present.getCount());
        // A full slot leaves nothing to move, so the offer is returned unchanged.
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            // The new stack takes the offered stack's components, which the earlier check made
            // equal to those present.
            container.setItem(slot, stack.copyWithCount(present.getCount() + moved));
            container.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = getStackInSlot(slot);
        if (amount <= 0 || present.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // For example, asking for 10 from a slot of 4 takes 4 and empties the slot.
        int taken = Math.min(amount, present.getCount());
        if (!simulate) {
            container.setItem(slot, taken == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - taken));
            container.setChanged();
        }
        return present.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        // Every slot shares the container's single maximum.
        return container.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }
}
