/*
 * Exposes the entity's equipment slots of one EquipmentSlot type as handler slots, numbered by
 * their slot index. Reads and writes go straight through getItemBySlot and setItemSlot, so the
 * handler keeps no copy of the stacks. Inserts merge only into an empty slot or one holding the
 * same item and components. Simulated calls compute the same result without writing.
 */
package cn.syvenia.tacz.util.itemhandler.entity;

import cn.syvenia.tacz.util.itemhandler.IItemHandler;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The entity's equipment slots of one type as handler slots, in the order of the slots' index.
 */
public abstract class EntityEquipmentInvWrapper implements IItemHandler {
    protected final LivingEntity entity;
    protected final List<EquipmentSlot> slots;

    protected EntityEquipmentInvWrapper(LivingEntity entity, EquipmentSlot.Type type) {
        this.entity = entity;
        // The slot list is fixed at construction: the slots of the given type, sorted by getIndex,
        // so handler slot 0 is the lowest-index slot of that type.
        this.slots = Arrays.stream(EquipmentSlot.values()).filter(slot -> slot.getType() == type)
                .sorted(Comparator.comparingInt(EquipmentSlot::getIndex)).toList();
    }

    @Override
    public int getSlots() {
        return slots.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return entity.getItemBySlot(slots.get(slot));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // An empty offer returns EMPTY, which is the same as returning the empty offer itself.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack present = getStackInSlot(slot);
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) {
            return stack;
        }
        // Armor slots cap at 1. For example, offering 3 helmets to an empty armor slot moves 1 and
        // returns a copy of 2.
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - present.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            // setItemSlot replaces the whole stack, so the merged count is written as one new
            // stack.
            entity.setItemSlot(slots.get(slot), stack.copyWithCount(present.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = getStackInSlot(slot);
        if (amount <= 0 || present.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, present.getCount());
        if (!simulate) {
            // Taking the whole stack writes EMPTY rather than a zero-count stack.
            entity.setItemSlot(slots.get(slot), taken == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - taken));
        }
        return present.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        // Armor slots hold one item each; every other type allows 64.
        return slots.get(slot).getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? 1 : 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Any stack is accepted here, and insertItem does not consult this check.
        return true;
    }
}
