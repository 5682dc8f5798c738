/*
 * Stores ammunition in a fixed number of slots, one per item-and-components kind, each keeping a
 * single sample plus a long count. All kinds share one limit measured in stacks, not items. Items
 * come in and go out through the item-handler slot methods, item-based helpers or the inner Fabric
 * Storage, and every insert path is bounded by getRemainingCapacity. Direct edits bump a revision
 * counter and run the change callback at once. Fabric transactions instead snapshot the entries
 * array and report the change only on final commit. Contents persist as slot, sample and count
 * records.
 */
package com.tacz.guns.inventory;

import cn.syvenia.tacz.util.itemhandler.IItemHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;

/**
 * Capacity rule: the sum over kinds of ceil(count / stackSize) must stay within capacityStacks, so
 * each kind's partly filled stack uses up a whole stack of room.
 */
public class AmmoStorageInventory implements IItemHandler {

    /**
     * The index is the slot and null means free; insert and load paths look for the matching slot
     * first, so a kind normally occupies at most one slot.
     */
    private final Entry[] entries;
    /**
     * Read on every capacity query, so the limit can change at runtime; getCapacityStacks treats
     * negative results as zero.
     */
    private final IntSupplier capacityStacks;
    private final Predicate<ItemStack> validator;
    /**
     * Items per stack for each kind, used only for capacity maths; getStackSize raises results
     * below one to one.
     */
    private final ToIntFunction<ItemStack> stackSize;
    private final Runnable onChanged;
    /**
     * Bumped by every direct change and by load, so callers can detect changes by comparing
     * values.
     */
    private long revision;
    public final FabricStorage storage;

    public AmmoStorageInventory(int types, IntSupplier capacityStacks,
                                Predicate<ItemStack> validator, ToIntFunction<ItemStack> stackSize,
                                Runnable onChanged) {
        this.entries = new Entry[types];
        this.capacityStacks = capacityStacks;
        this.validator = validator;
        this.stackSize = stackSize;
        this.onChanged = onChanged;
        this.storage = new FabricStorage();
    }

    public long getRevision() {
        return this.revision;
    }

    public int getCapacityStacks() {
        return Math.max(0, this.capacityStacks.getAsInt());
    }

    /**
     * Counts each kind's partial stack as a whole one and adds with saturation, so huge counts cap
     * at Long.MAX_VALUE instead of wrapping.
     */
    public long getUsedStacks() {
        long used = 0L;
        for (Entry entry : this.entries) {
            if (entry != null) {
                used = saturatedAdd(used, stacksFor(entry.count, entry.sample));
            }
        }
        return used;
    }

    public int getUsedTypes() {
        int used = 0;
        for (Entry entry : this.entries) {
            if (entry != null) {
                used++;
            }
        }
        return used;
    }

    /**
     * Returns how many more items of this kind fit; a new kind also needs a free slot. The kind's
     * own stacks go back into the budget before converting to items, so its partial stack is
     * reused. With capacity 10, stack size 64, other kinds using 2 stacks and 100 of this kind (2
     * stacks), used is 4, available is 10 - 4 + 2 = 8 stacks, and 8 * 64 - 100 = 412 fit.
     */
    public long getRemainingCapacity(ItemStack sample) {
        if (sample.isEmpty() || !this.validator.test(sample)) {
            return 0L;
        }
        int slot = findMatchingSlot(sample);
        if (slot < 0 && findEmptySlot() < 0) {
            return 0L;
        }
        long used = getUsedStacks();
        int capacity = getCapacityStacks();
        // Capacity may have shrunk below current use, in which case nothing more fits.
        if (used > capacity) {
            return 0L;
        }
        long count = slot < 0 ? 0L : this.entries[slot].count;
        long availableStacks = (long) capacity - used + stacksFor(count, sample);
        return Math.max(0L, availableStacks * (long) getStackSize(sample) - count);
    }

    /**
     * Prefers the slot already holding this kind and falls back to the first free slot; the result
     * may be less than the stack's count.
     */
    public int insert(ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !this.validator.test(stack)) {
            return 0;
        }
        int slot = findMatchingSlot(stack);
        if (slot < 0) {
            slot = findEmptySlot();
        }
        int inserted = slot < 0 ? 0 : (int) insertIntoSlot(slot, stack, stack.getCount(), simulate);
        if (!simulate && inserted > 0) {
            changed();
        }
        return inserted;
    }

    @Override
    public int getSlots() {
        return this.entries.length;
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int slot) {
        Entry entry = getEntry(slot);
        // Counts above Integer.MAX_VALUE are clamped because ItemStack counts are ints.
        return entry == null ? ItemStack.EMPTY : entry.sample.copyWithCount((int) Math.min(Integer.MAX_VALUE, entry.count));
    }

    @Override
    public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        if (!isItemValid(slot, stack)) {
            return stack;
        }
        int inserted = (int) insertIntoSlot(slot, stack, stack.getCount(), simulate);
        if (!simulate && inserted > 0) {
            changed();
        }
        return inserted == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - inserted);
    }

    /**
     * Refuses a slot holding another kind, and refuses when this kind already sits in a different
     * slot, so a kind is not split. Only a one-item sample is stored; the amount goes into the
     * entry's long count.
     */
    private long insertIntoSlot(int slot, ItemStack sample, long amount, boolean simulate) {
        Entry entry = this.entries[slot];
        int matching = findMatchingSlot(sample);
        if (amount <= 0 || (entry != null && !ItemStack.isSameItemSameComponents(entry.sample, sample))
                || (matching >= 0 && matching != slot)) {
            return 0L;
        }
        // The limit comes from the shared stack budget, not from the slot.
        long inserted = Math.min(amount, getRemainingCapacity(sample));
        if (!simulate && inserted > 0L) {
            if (entry == null) {
                this.entries[slot] = new Entry(sample.copyWithCount(1), inserted);
            } else {
                entry.count += inserted;
            }
        }
        return inserted;
    }

    @Override
    public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
        Entry entry = getEntry(slot);
        if (entry == null || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return extractFromSlot(slot, Math.min(amount, Math.max(0, entry.sample.getMaxStackSize())), simulate);
    }

    public ItemStack extract(ItemStack sample, int amount, boolean simulate) {
        int slot = sample.isEmpty() ? -1 : findMatchingSlot(sample);
        return slot < 0 ? ItemStack.EMPTY : extractFromSlot(slot, amount, simulate);
    }

    /**
     * Expects an occupied slot. A slot drained to zero is cleared, which frees it for another
     * kind.
     */
    private ItemStack extractFromSlot(int slot, int amount, boolean simulate) {
        Entry entry = this.entries[slot];
        int extracted = (int) Math.min(Math.max(0, amount), entry.count);
        if (extracted == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = entry.sample.copyWithCount(extracted);
        if (!simulate) {
            entry.count -= extracted;
            if (entry.count == 0L) {
                this.entries[slot] = null;
            }
            changed();
        }
        return result;
    }

    /**
     * Moves up to amount items of the sample's kind into the first targetSlots slots of a
     * container and returns how many moved. Pass 0 tops up matching stacks and pass 1 fills empty
     * slots, each pass scanning from the highest slot down, so partial stacks fill before new ones
     * start. Each slot's share is pulled through extract, so the storage changes and notifies once
     * per filled slot.
     */
    public int moveToInventory(Container target, int targetSlots, ItemStack sample, int amount) {
        if (sample.isEmpty() || amount <= 0) {
            return 0;
        }
        int remaining = amount;
        int end = Math.min(targetSlots, target.getContainerSize());
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            for (int slot = end - 1; slot >= 0 && remaining > 0; slot--) {
                ItemStack existing = target.getItem(slot);
                // Skips slots whose emptiness does not fit the current pass, slots that refuse the
                // item and slots holding another kind.
                if (existing.isEmpty() != (pass == 1) || !target.canPlaceItem(slot, sample)
                        || (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, sample))) {
                    continue;
                }
                // Room in a slot is the smaller of the container's and the item's stack limits,
                // minus what is already there.
                int limit = Math.min(target.getMaxStackSize(), sample.getMaxStackSize());
                int accepted = Math.min(remaining, Math.max(0, limit - existing.getCount()));
                ItemStack extracted = extract(sample, accepted, false);
                if (!extracted.isEmpty()) {
                    target.setItem(slot, extracted.copyWithCount(existing.getCount() + extracted.getCount()));
                    remaining -= extracted.getCount();
                }
            }
        }
        int moved = amount - remaining;
        if (moved > 0) {
            target.setChanged();
        }
        return moved;
    }

    @Override
    public int getSlotLimit(int slot) {
        if (slot < 0 || slot >= this.entries.length) {
            return 0;
        }
        Entry entry = this.entries[slot];
        return entry == null ? Integer.MAX_VALUE : (int) Math.min(Integer.MAX_VALUE,
                (long) getCapacityStacks() * (long) getStackSize(entry.sample));
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return slot >= 0 && slot < this.entries.length && !stack.isEmpty() && this.validator.test(stack);
    }

    /**
     * Samples are copied and the list cannot be modified, so stored entries cannot be altered
     * through it.
     */
    public List<Content> getContents() {
        List<Content> result = new ArrayList<>();
        for (Entry entry : this.entries) {
            if (entry != null) {
                result.add(new Content(entry.sample.copy(), entry.count));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Maps fill level to 0..15. Empty gives 0; otherwise the signal is 1 + used * 14 / capacity,
     * with used capped at capacity. For example, 5 of 10 stacks gives 1 + 70 / 10 = 8, and full
     * gives 15. Capacity is raised to at least one so the division is defined.
     */
    public int getComparatorSignal() {
        long used = getUsedStacks();
        int capacity = Math.max(1, getCapacityStacks());
        return used == 0 ? 0 : (int) (1 + Math.min(used, capacity) * 14 / capacity);
    }

    /**
     * Writes only occupied slots, each with its index, its one-item sample and its full long
     * count.
     */
    public void save(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("Entries");
        for (int slot = 0; slot < this.entries.length; slot++) {
            Entry entry = this.entries[slot];
            if (entry != null) {
                ValueOutput tag = list.addChild();
                tag.putInt("Slot", slot);
                tag.store("Stack", ItemStack.CODEC, entry.sample);
                tag.putLong("Count", entry.count);
            }
        }
    }

    /**
     * Rebuilds every entry from saved data. A record is dropped if its slot is out of range or
     * already taken, its count is not positive, or its stack is empty, unreadable or rejected by
     * restorable. A record whose kind already sits in a slot is merged into it with saturated
     * addition. Only the revision is bumped; the change callback is not run.
     */
    public void load(ValueInput input, Predicate<ItemStack> restorable) {
        Arrays.fill(this.entries, null);
        BitSet seen = new BitSet(this.entries.length);
        for (ValueInput tag : input.childrenListOrEmpty("Entries")) {
            int oldSlot = tag.getIntOr("Slot", -1);
            long count = tag.getLongOr("Count", 0L);
            if (oldSlot < 0 || oldSlot >= this.entries.length || seen.get(oldSlot) || count <= 0L) {
                continue;
            }
            ItemStack stack = tag.read("Stack", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (stack.isEmpty() || !restorable.test(stack)) {
                continue;
            }
            seen.set(oldSlot);
            int matching = findMatchingSlot(stack);
            if (matching >= 0) {
                this.entries[matching].count = saturatedAdd(this.entries[matching].count, count);
            } else {
                this.entries[oldSlot] = new Entry(stack.copyWithCount(1), count);
            }
        }
        this.revision++;
    }

    private int getStackSize(ItemStack sample) {
        return Math.max(1, this.stackSize.applyAsInt(sample));
    }

    /**
     * Ceiling division in integers: with stack size 64, 64 items take 1 stack and 65 take 2.
     */
    private long stacksFor(long count, ItemStack sample) {
        return count == 0L ? 0L : 1L + (count - 1L) / getStackSize(sample);
    }

    /**
     * Assumes right is not negative and caps at Long.MAX_VALUE, so MAX - 1 plus 5 gives MAX.
     */
    private static long saturatedAdd(long left, long right) {
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Linear scan by item and components; the first match wins.
     */
    private int findMatchingSlot(ItemStack sample) {
        for (int slot = 0; slot < this.entries.length; slot++) {
            if (this.entries[slot] != null
                    && ItemStack.isSameItemSameComponents(this.entries[slot].sample, sample)) {
                return slot;
            }
        }
        return -1;
    }

    private int findEmptySlot() {
        for (int slot = 0; slot < this.entries.length; slot++) {
            if (this.entries[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    private Entry getEntry(int slot) {
        return slot < 0 || slot >= this.entries.length ? null : this.entries[slot];
    }

    /**
     * Single notification point for direct edits; the Fabric path reaches it only through
     * onFinalCommit.
     */
    private void changed() {
        this.revision++;
        this.onChanged.run();
    }

    public record Content(ItemStack sample, long count) {
    }

    /**
     * sample only identifies the kind; count holds the real amount as a long.
     */
    private static final class Entry {
        private final ItemStack sample;
        private long count;

        private Entry(ItemStack sample, long count) {
            this.sample = sample;
            this.count = count;
        }
    }

    /**
     * 弹药仓的 Fabric {@link Storage} 接口。
     * 所有修改通过 {@link SnapshotParticipant#updateSnapshots(TransactionContext)} 记录快照，
     * 仅在事务 final commit 后通过 {@link #onFinalCommit()} 触发 {@link AmmoStorageInventory#onChanged}。
     */
    public class FabricStorage extends SnapshotParticipant<Entry[]> implements Storage<ItemVariant> {

        /** 向存储写入：遵守弹种合法性 + 类别槽位 + 容量上限（capacityStacks）三重校验 */
        @Override
        public long insert(ItemVariant variant, long maxAmount, TransactionContext tx) {
            StoragePreconditions.notBlankNotNegative(variant, maxAmount);
            ItemStack sample = variant.toStack();
            if (!AmmoStorageInventory.this.validator.test(sample)) return 0; // 弹种合法性校验
            int slot = AmmoStorageInventory.this.findMatchingSlot(sample);
            if (slot < 0) slot = AmmoStorageInventory.this.findEmptySlot();   // 找不到已有堆叠则用空槽
            if (slot < 0) return 0;                                            // 新类别但 types 已满
            long inserted = Math.min(maxAmount, AmmoStorageInventory.this.getRemainingCapacity(sample));
            if (inserted <= 0) return 0;                                       // capacityStacks * stackSize 总容量上限
            // The snapshot is taken before the first mutation, so an aborted transaction restores
            // the entries.
            updateSnapshots(tx);
            Entry entry = AmmoStorageInventory.this.entries[slot];
            if (entry == null) {
                AmmoStorageInventory.this.entries[slot] = new Entry(sample, inserted);
            } else {
                entry.count += inserted;
            }
            return inserted;
        }

        @Override
        public long extract(ItemVariant variant, long maxAmount, TransactionContext tx) {
            StoragePreconditions.notBlankNotNegative(variant, maxAmount);
            ItemStack sample = variant.toStack();
            int slot = AmmoStorageInventory.this.findMatchingSlot(sample);
            if (slot < 0) return 0; // 类别不存在
            Entry entry = AmmoStorageInventory.this.entries[slot];
            long extracted = Math.min(maxAmount, entry.count);
            if (extracted <= 0) return 0;
            updateSnapshots(tx);
            entry.count -= extracted;
            if (entry.count == 0) {
                AmmoStorageInventory.this.entries[slot] = null;
            }
            return extracted;
        }

        @NotNull
        @Override
        public Iterator<StorageView<ItemVariant>> iterator() {
            List<StorageView<ItemVariant>> views = new ArrayList<>();
            for (Entry entry : AmmoStorageInventory.this.entries) {
                if (entry != null) {
                    views.add(new View(ItemVariant.of(entry.sample)));
                }
            }
            return views.iterator();
        }

        /**
         * A view keeps only its kind, not a slot, and looks the slot up on every call, so it stays
         * correct after that slot is cleared or reassigned.
         */
        private final class View implements StorageView<ItemVariant> {

            private final ItemVariant variant;

            private View(ItemVariant variant) {
                this.variant = variant;
            }

            @Override
            public long extract(ItemVariant variant, long maxAmount, TransactionContext tx) {
                StoragePreconditions.notBlankNotNegative(variant, maxAmount);
                return variant.equals(this.variant) ? FabricStorage.this.extract(variant, maxAmount, tx) : 0;
            }

            @Override
            public boolean isResourceBlank() {
                // Also reports blank once the kind has been fully drained.
                return this.getResource().isBlank() || this.getAmount() == 0;
            }

            @Override
            public ItemVariant getResource() {
                return this.variant;
            }

            @Override
            public long getAmount() {
                int slot = AmmoStorageInventory.this.findMatchingSlot(this.variant.toStack());
                return slot < 0 ? 0L : AmmoStorageInventory.this.entries[slot].count;
            }

            @Override
            public long getCapacity() {
                // Capacity is what is held plus what could still go in, so it shrinks as other
                // kinds use the shared budget.
                return saturatedAdd(this.getAmount(), AmmoStorageInventory.this.getRemainingCapacity(this.variant.toStack()));
            }
        }

        /** 拷贝当前 entries 状态，事务中止时 {@link #readSnapshot(Entry[])} 回滚 */
        @Override
        protected Entry[] createSnapshot() {
            // Entries are copied rather than shared because counts change in place; shared objects
            // would carry later changes into the snapshot.
            Entry[] snapshot = new Entry[AmmoStorageInventory.this.entries.length];
            for (int i = 0; i < AmmoStorageInventory.this.entries.length; i++) {
                snapshot[i] = AmmoStorageInventory.this.entries[i] == null ? null
                        : new Entry(AmmoStorageInventory.this.entries[i].sample, AmmoStorageInventory.this.entries[i].count);
            }
            return snapshot;
        }

        @Override
        protected void readSnapshot(Entry[] snapshot) {
            // Puts the snapshot's entries back into the live array, undoing both count changes and
            // slot assignments.
            System.arraycopy(snapshot, 0, AmmoStorageInventory.this.entries, 0, AmmoStorageInventory.this.entries.length);
        }

        @Override
        protected void onFinalCommit() {
            // Runs only after the outermost transaction commits, so aborted transactions cause no
            // notification.
            AmmoStorageInventory.this.changed();
        }
    }
}
