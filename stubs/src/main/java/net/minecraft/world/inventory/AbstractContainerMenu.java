// Stand-in for Minecraft's AbstractContainerMenu: a menu of a container id and kind (the creative
// screen's item picker is one), its slots and the stack on the cursor; a click on a slot picks up,
// places or quick-moves, and closing the menu gives the cursor stack back to the player.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public final NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Sends what changed to the client; the slots need nothing here, as both sides share the inventory. */
    public void broadcastChanges() {
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public abstract boolean stillValid(Player player);

    /** A button of the menu's screen, clicked (the id is the screen's): whether it did anything. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Closed: the stack on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * A click on a slot: PICKUP with button 0 takes or places the whole stack (swapping different
     * items), with button 1 takes half or places one; QUICK_MOVE hands the slot to quickMoveStack.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                carried = inSlot.split(button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount());
                slot.set(inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
                slot.onTake(player, carried);
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (slot.mayPlace(carried)) {
                int room = slot.getMaxStackSize(carried) - inSlot.getCount();
                int moved = Math.min(button == 1 ? 1 : carried.getCount(), room);
                if (moved > 0) {
                    slot.set(carried.copyWithCount(inSlot.getCount() + moved));
                    carried.shrink(moved);
                }
            }
        } else if (slot.mayPlace(carried)) {
            slot.set(carried);
            carried = inSlot;
        }
    }

    /** Merges the stack into the slots start..end-1 holding the same item, then into the first empty one. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                    int added = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                    if (added > 0) {
                        target.grow(added);
                        stack.shrink(added);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
