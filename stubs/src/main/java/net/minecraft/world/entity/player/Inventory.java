// Stand-in for Minecraft's player Inventory: 36 slots (0-8 the hotbar) and the selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots exist here; Minecraft's inventory also maps the armor and offhand slots.
 * Minecraft's add tries the selected slot first, refuses an empty stack and returns true once any
 * part fits, where this add merges in slot order, accepts an empty stack and returns true only
 * when all of it fits.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private final NonNullList<ItemStack> items;
    public final Player player;
    private final Inventory shared;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        this.items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
        this.shared = null;
    }

    /** The same slots and selection as another player's inventory: the client player's synced copy. */
    public Inventory(Player player, Inventory shared) {
        this.player = player;
        this.items = shared.items;
        this.shared = shared;
    }

    public Player player() {
        return player;
    }

    public int getSelectedSlot() {
        return shared != null ? shared.getSelectedSlot() : selected;
    }

    public void setSelectedSlot(int slot) {
        if (shared != null) {
            shared.setSelectedSlot(slot);
        } else {
            selected = slot;
        }
    }

    public ItemStack getSelectedItem() {
        return items.get(getSelectedSlot());
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Merges into matching stacks first, then fills free slots; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack present = items.get(i);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                if (moved > 0) {
                    present.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                return false;
            }
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return true;
    }

    /** Adds the stack, dropping what does not fit in front of the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack.copy(), false);
            stack.setCount(0);
        }
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack present = getItem(slot);
        return present.isEmpty() ? ItemStack.EMPTY : present.split(amount);
    }

    public int countItem(net.minecraft.world.item.Item item) {
        return items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
