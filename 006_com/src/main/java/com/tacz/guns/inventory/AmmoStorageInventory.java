/*
 * Stores ammo as one sample item plus a long count per slot, so a slot can hold far more than a
 * single stack, and exposes it through Forge's IItemHandler alongside its own insert, extract and
 * move methods. Capacity is counted in stacks shared by every slot: each entry uses ceil(count /
 * stack size) stacks, and the limit is read from a supplier on each call. Inserts go through
 * insertIntoSlot and extracts through extractFromSlot; these keep each item in at most one slot.
 * Real changes bump a revision counter and run the change callback, while load replaces everything
 * and bumps only the revision.
 */
package com.tacz.guns.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

public class AmmoStorageInventory implements IItemHandler {
    /**
     * A null element marks an empty slot; the array length fixes the number of distinct types.
     */
    private final Entry[] entries;
    private final IntSupplier capacityStacks;
    private final Predicate<ItemStack> validator;
    private final ToIntFunction<ItemStack> stackSize;
    private final Runnable onChanged;
    /**
     * Incremented on every real change and on load, so readers can compare it to spot updates.
     */
    private long revision;

    public AmmoStorageInventory(int types, IntSupplier capacityStacks, Predicate<ItemStack> validator,
                                ToIntFunction<ItemStack> stackSize, Runnable onChanged) {
        this.entries = new Entry[types];
        this.capacityStacks = capacityStacks;
        this.validator = validator;
        this.stackSize = stackSize;
        this.onChanged = onChanged;
    }

    public long getRevision() {
        return revision;
    }

    public int getCapacityStacks() {
        // The supplier may return a negative number, which is clamped to zero.
        return Math.max(0, capacityStacks.getAsInt());
    }

    public long getUsedStacks() {
        long used = 0;
        for (Entry entry : entries) {
            if (entry != null) {
                used = saturatedAdd(used, stacksFor(entry.count, entry.sample));
            }
        }
        return used;
    }

    public int getUsedTypes() {
        int used = 0;
        for (Entry entry : entries) {
            if (entry != null) {
                used++;
            }
        }
        return used;
    }

    /**
     * Whole items of this sample that still fit. Example: capacity 10 stacks of 64, 4 stacks used,
     * 130 of this item (3 stacks): (10 - 4 + 3) * 64 - 130 = 446.
     */
    public long getRemainingCapacity(ItemStack sample) {
        if (sample.m_41619_() || !validator.test(sample)) {
            return 0;
        }
        int slot = findMatchingSlot(sample);
        // No slot already holds this item and no slot is free, so nothing can go in.
        if (slot < 0 && findEmptySlot() < 0) {
            return 0;
        }
        long used = getUsedStacks();
        int capacity = getCapacityStacks();
        // Used can exceed capacity when the supplier's value shrinks; no further items are
        // accepted then.
        if (used > capacity) {
            return 0;
        }
        long count = slot < 0 ? 0 : entries[slot].count;
        // This item's own stacks are added back so that its partly filled last stack counts as
        // free space.
        long availableStacks = capacity - used + stacksFor(count, sample);
        return Math.max(0, availableStacks * getStackSize(sample) - count);
    }

    public int insert(ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !validator.test(stack)) {
            return 0;
        }
        // A slot already holding this item is preferred, so repeated inserts merge instead of
        // spreading.
        int slot = findMatchingSlot(stack);
        if (slot < 0) {
            slot = findEmptySlot();
        }
        int inserted = slot < 0 ? 0 : (int) insertIntoSlot(slot, stack, stack.m_41613_(), simulate);
        if (!simulate && inserted > 0) {
            changed();
        }
        return inserted;
    }

    @Override
    public int getSlots() {
        return entries.length;
    }

    @Override
    @NotNull
    public ItemStack getStackInSlot(int slot) {
        Entry entry = getEntry(slot);
        // The count is clamped to Integer.MAX_VALUE because the stored count is a long.
        return entry == null ? ItemStack.f_41583_ : entry.sample.m_255036_((int) Math.min(Integer.MAX_VALUE, entry.count));
    }

    @Override
    @NotNull
    public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        if (!isItemValid(slot, stack)) {
            return stack;
        }
        int inserted = (int) insertIntoSlot(slot, stack, stack.m_41613_(), simulate);
        if (!simulate && inserted > 0) {
            changed();
        }
        // Returns the part that did not fit, or the empty stack when all of it was taken.
        return inserted == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - inserted);
    }

    private long insertIntoSlot(int slot, ItemStack sample, long amount, boolean simulate) {
        Entry entry = entries[slot];
        int matching = findMatchingSlot(sample);
        // Refuses a slot holding a different item, and refuses when the same item already lives in
        // another slot.
        if (amount <= 0 || entry != null && !ItemStack.m_150942_(entry.sample, sample)
                || matching >= 0 && matching != slot) {
            return 0;
        }
        // Capped by getRemainingCapacity, which is bounded by int-sized stack math, so callers'
        // int casts hold.
        long inserted = Math.min(amount, getRemainingCapacity(sample));
        if (!simulate && inserted > 0) {
            if (entry == null) {
                entries[slot] = new Entry(sample.m_255036_(1), inserted);
            } else {
                entry.count += inserted;
            }
        }
        return inserted;
    }

    @Override
    @NotNull
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        Entry entry = getEntry(slot);
        // Out-of-range slots yield null from getEntry and return the empty stack; the request is
        // also capped by m_41741_ of the sample.
        return entry == null || amount <= 0 ? ItemStack.f_41583_ : extractFromSlot(slot, Math.min(amount, entry.sample.m_41741_()), simulate);
    }

    /**
     * Extracts by item rather than by slot, with no cap beyond the stored count.
     */
    public ItemStack extract(ItemStack sample, int amount, boolean simulate) {
        int slot = sample.m_41619_() ? -1 : findMatchingSlot(sample);
        return slot < 0 ? ItemStack.f_41583_ : extractFromSlot(slot, amount, simulate);
    }

    private ItemStack extractFromSlot(int slot, int amount, boolean simulate) {
        Entry entry = entries[slot];
        // Clamps the request to between zero and the stored count.
        int extracted = (int) Math.min(Math.max(0, amount), entry.count);
        if (extracted == 0) {
            return ItemStack.f_41583_;
        }
        ItemStack result = entry.sample.m_255036_(extracted);
        if (!simulate) {
            entry.count -= extracted;
            // An emptied slot is cleared so it can later take a different item.
            if (entry.count == 0) {
                entries[slot] = null;
            }
            changed();
        }
        return result;
    }

    /**
     * Moves up to amount of sample into the first targetSlots slots of target, scanning from the
     * highest index down, and returns how many moved. Each transfer is a real extract from this
     * storage.
     */
    public int moveToInventory(Container target, int targetSlots, ItemStack sample, int amount) {
        if (sample.m_41619_() || amount <= 0) {
            return 0;
        }
        int remaining = amount;
        int end = Math.min(targetSlots, target.m_6643_());
        // First pass tops up occupied slots, second pass fills empty ones
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            for (int slot = end - 1; slot >= 0 && remaining > 0; slot--) {
                ItemStack existing = target.m_8020_(slot);
                // Pass 0 only takes occupied slots and pass 1 only empty ones; the slot must also
                // accept the sample, and an occupied slot must match it.
                if (existing.m_41619_() != (pass == 1) || !target.m_7013_(slot, sample)
                        || !existing.m_41619_() && !ItemStack.m_150942_(existing, sample)) {
                    continue;
                }
                int limit = Math.min(target.m_6893_(), sample.m_41741_());
                // When the slot is full, accepted is 0, extract returns an empty stack and the
                // slot is skipped.
                int accepted = Math.min(remaining, Math.max(0, limit - existing.m_41613_()));
                ItemStack extracted = extract(sample, accepted, false);
                if (!extracted.m_41619_()) {
                    // An empty slot adds zero to the new count, so both passes share this line.
                    target.m_6836_(slot, extracted.m_255036_(existing.m_41613_() + extracted.m_41613_()));
                    remaining -= extracted.m_41613_();
                }
            }
        }
        int moved = amount - remaining;
        if (moved > 0) {
            // The target is marked changed once, and only if something moved.
            target.m_6596_();
        }
        return moved;
    }

    @Override
    public int getSlotLimit(int slot) {
        if (slot < 0 || slot >= entries.length) {
            return 0;
        }
        Entry entry = entries[slot];
        // An empty slot reports Integer.MAX_VALUE; an occupied one reports the whole storage's
        // capacity in items, e.g. 10 stacks * 64 = 640, ignoring other entries.
        return entry == null ? Integer.MAX_VALUE : (int) Math.min(Integer.MAX_VALUE, (long) getCapacityStacks() * getStackSize(entry.sample));
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        // The slot's current contents are not checked here; insertIntoSlot enforces the
        // one-item-per-slot rule.
        return slot >= 0 && slot < entries.length && !stack.m_41619_() && validator.test(stack);
    }

    public List<Content> getContents() {
        List<Content> result = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry != null) {
                // Samples are copied and the returned list is unmodifiable.
                result.add(new Content(entry.sample.m_41777_(), entry.count));
            }
        }
        return List.copyOf(result);
    }

    public int getComparatorSignal() {
        long used = getUsedStacks();
        int capacity = Math.max(1, getCapacityStacks());
        // Zero only when empty, otherwise 1 to 15. Example: 5 of 10 stacks used gives 14 * 5 / 10
        // + 1 = 8; overfull storage is clamped to 15.
        return used == 0 ? 0 : (int) (14 * Math.min(used, capacity) / capacity + 1);
    }

    public ListTag save() {
        ListTag result = new ListTag();
        for (int slot = 0; slot < entries.length; slot++) {
            Entry entry = entries[slot];
            if (entry != null) {
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) slot);
                tag.m_128365_("Stack", entry.sample.m_41739_(new CompoundTag()));
                tag.m_128356_("Count", entry.count);
                result.add(tag);
            }
        }
        return result;
    }

    public void load(ListTag list) {
        // Existing contents are discarded before reading.
        Arrays.fill(entries, null);
        BitSet seenSlots = new BitSet(entries.length);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int oldSlot = tag.m_128451_("Slot");
            // Skips tags whose slot is missing, out of range or already seen, and tags without a
            // stack entry.
            if (!tag.m_128425_("Slot", 99) || oldSlot < 0 || oldSlot >= entries.length
                    || seenSlots.get(oldSlot) || !tag.m_128425_("Stack", 10)) {
                continue;
            }
            try {
                ItemStack sample = ItemStack.m_41712_(tag.m_128469_("Stack"));
                long count = tag.m_128454_("Count");
                // Empty samples, non-positive counts and items the validator refuses are dropped.
                if (sample.m_41619_() || count <= 0 || !validator.test(sample)) {
                    continue;
                }
                seenSlots.set(oldSlot);
                // A sample already loaded elsewhere is merged into that slot, keeping one slot per
                // item.
                int slot = findMatchingSlot(sample);
                if (slot < 0) {
                    // Otherwise the saved slot is reused when free, else the first empty slot;
                    // with none free the entry is lost.
                    slot = entries[oldSlot] == null ? oldSlot : findEmptySlot();
                }
                if (slot >= 0) {
                    Entry entry = entries[slot];
                    if (entry == null) {
                        entries[slot] = new Entry(sample.m_255036_(1), count);
                    } else {
                        entry.count = saturatedAdd(entry.count, count);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Load raises the revision but does not run the change callback.
        revision++;
    }

    /**
     * At least 1, so stacksFor never divides by zero.
     */
    private int getStackSize(ItemStack sample) { return Math.max(1, stackSize.applyAsInt(sample)); }

    private long stacksFor(long count, ItemStack sample) {
        // Ceiling division: 130 items at 64 per stack give 1 + 129 / 64 = 3.
        return count == 0 ? 0 : 1 + (count - 1) / getStackSize(sample);
    }

    private static long saturatedAdd(long left, long right) {
        // Caps at Long.MAX_VALUE instead of wrapping; both arguments here are non-negative.
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    private int findMatchingSlot(ItemStack sample) {
        for (int slot = 0; slot < entries.length; slot++) {
            if (entries[slot] != null && ItemStack.m_150942_(entries[slot].sample, sample)) return slot;
        }
        return -1;
    }

    private int findEmptySlot() {
        for (int slot = 0; slot < entries.length; slot++) if (entries[slot] == null) return slot;
        return -1;
    }

    private Entry getEntry(int slot) { return slot < 0 || slot >= entries.length ? null : entries[slot]; }
    private void changed() { revision++; onChanged.run(); }

    /**
     * Read-only snapshot of one slot returned by getContents.
     */
    public record Content(ItemStack sample, long count) {
    }

    /**
     * Mutable per-slot record; count is kept positive, since a slot reaching zero is set back to
     * null.
     */
    private static final class Entry {
        private final ItemStack sample;
        private long count;

        private Entry(ItemStack sample, long count) {
            this.sample = sample;
            this.count = count;
        }
    }
}
