package cn.syvenia.tacz.util.itemhandler;

import cn.syvenia.tacz.util.itemhandler.entity.EntityArmorInvWrapper;
import cn.syvenia.tacz.util.itemhandler.entity.EntityHandsInvWrapper;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** The entity's item slots: a player's inventory, else its hand then armor slots. */
    public static Optional<IItemHandler> getItemHandler(LivingEntity entity) {
        if (entity instanceof Player player) {
            return Optional.of(new InvWrapper(player.getInventory()));
        }
        return Optional.of(new CombinedInvWrapper(new EntityHandsInvWrapper(entity), new EntityArmorInvWrapper(entity)));
    }

    /** Puts the stack in the player's inventory; what does not fit is dropped at the player. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (!stack.isEmpty()) {
            player.getInventory().placeItemBackInInventory(stack.copy());
        }
    }

    /**
     * Inserts into slots already holding the same item first, then into any slot; returns what
     * did not fit.
     */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        ItemStack rest = stack;
        for (int slot = 0; slot < inventory.getSlots() && !rest.isEmpty(); slot++) {
            ItemStack inSlot = inventory.getStackInSlot(slot);
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, rest)) {
                rest = inventory.insertItem(slot, rest, simulate);
            }
        }
        for (int slot = 0; slot < inventory.getSlots() && !rest.isEmpty(); slot++) {
            if (inventory.getStackInSlot(slot).isEmpty()) {
                rest = inventory.insertItem(slot, rest, simulate);
            }
        }
        return rest;
    }
}
