/*
 * Tests AmmoStorageInventory, built here with 27 type slots, a capacity in stacks read through a
 * supplier, an ammo filter, a stack size per item and a change callback. Each type uses stacks of
 * its own size, and all types share one stack budget. The tests cover the budget, the 27-type
 * limit, Fabric transfer transactions through the storage field, and saving with slot numbers and
 * counts kept as longs.
 */
package com.tacz.guns.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** The storage's rules: the shared stack budget, the type limit, transactions and saving. */
public class AmmoStorageInventoryTest {
    /**
     * The inventory reads this through capacity::get, so a later set changes the limit of an
     * inventory that is already built.
     */
    private final AtomicInteger capacity = new AtomicInteger(10);
    /**
     * Counts calls of the change callback, to show that an aborted transaction makes none and a
     * committed one makes one.
     */
    private final AtomicInteger changes = new AtomicInteger();
    /** Diamonds count as ammo in stacks of 64, gold ingots in stacks of 10; nothing else is ammo. */
    private final AmmoStorageInventory inventory = new AmmoStorageInventory(27, capacity::get,
            stack -> stack.is(Items.DIAMOND) || stack.is(Items.GOLD_INGOT),
            stack -> stack.is(Items.DIAMOND) ? 64 : 10, changes::incrementAndGet);

    /**
     * A custom name makes each diamond a separate type, so one item can fill many type slots.
     */
    private static ItemStack named(String name, int count) {
        ItemStack stack = new ItemStack(Items.DIAMOND, count);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Test
    void typesShareTheStackBudget() {
        // Not ammo: refused however much room there is.
        assertEquals(0, inventory.insert(new ItemStack(Items.CRAFTING_TABLE, 1), false));
        // 70 diamonds take 2 of the 10 stacks, leaving 8 stacks of 10 gold ingots.
        assertEquals(70, inventory.insert(new ItemStack(Items.DIAMOND, 70), false));
        // Of the 100 gold offered, 80 are taken: the 8 free stacks times 10.
        assertEquals(80, inventory.insert(new ItemStack(Items.GOLD_INGOT, 100), false));
        assertEquals(10, inventory.getUsedStacks());
        // The diamonds' last stack still has room for 58; nothing else fits.
        assertEquals(58, inventory.getRemainingCapacity(new ItemStack(Items.DIAMOND)));
        assertEquals(0, inventory.insert(new ItemStack(Items.GOLD_INGOT, 1), false));
        // A full budget gives the top signal of 15.
        assertEquals(15, inventory.getComparatorSignal());
        // A capacity that shrank below what is stored accepts nothing, not even into the last stack.
        capacity.set(5);
        assertEquals(0, inventory.insert(new ItemStack(Items.DIAMOND, 1), false));
    }

    @Test
    void theTwentyEighthTypeIsRefusedAndAnEmptiedTypeFreesItsSlot() {
        capacity.set(100);
        for (int i = 0; i < 27; i++) {
            // Every differently named diamond is a new type, and a capacity of 100 keeps stacks
            // from being the limit.
            assertEquals(1, inventory.insert(named("d" + i, 1), false));
        }
        assertEquals(0, inventory.insert(named("d27", 1), false));
        // Asking for 5 returns the 1 held, which empties type d3 and frees its slot.
        assertEquals(1, inventory.extract(named("d3", 1), 5, false).getCount());
        assertEquals(1, inventory.insert(named("d27", 1), false));
        assertEquals(27, inventory.getUsedTypes());
    }

    @Test
    void anAbortedTransactionLeavesTheContentsAsTheyWere() {
        inventory.insert(new ItemStack(Items.DIAMOND, 10), false);
        int changed = changes.get();
        try (Transaction outer = Transaction.openOuter()) {
            try (Transaction nested = outer.openNested()) {
                // With capacity 10 and the diamonds using 1 stack, all 64 gold fit in 7 stacks of
                // 10.
                assertEquals(64, inventory.storage.insert(ItemVariant.of(new ItemStack(Items.GOLD_INGOT)), 64, nested));
                assertEquals(4, inventory.storage.extract(ItemVariant.of(new ItemStack(Items.DIAMOND)), 4, nested));
                nested.commit();
            }
            // The outer transaction sees what the nested commit passed up to it.
            assertEquals(2, inventory.getUsedTypes());
            outer.abort();
        }
        // Aborting the outer transaction undoes the nested commit as well: only the 10 diamonds
        // remain, and the callback was never called.
        assertEquals(List.of(10L), inventory.getContents().stream().map(AmmoStorageInventory.Content::count).toList());
        assertEquals(changed, changes.get());
        try (Transaction transaction = Transaction.openOuter()) {
            inventory.storage.insert(ItemVariant.of(new ItemStack(Items.GOLD_INGOT)), 64, transaction);
            transaction.commit();
        }
        assertEquals(changed + 1, changes.get());
        // 10 diamonds plus 64 gold make 74.
        assertEquals(74, inventory.getContents().stream().mapToLong(AmmoStorageInventory.Content::count).sum());
    }

    @Test
    void saveAndLoadKeepSlotsAndCountsBeyondAnInt() {
        capacity.set(Integer.MAX_VALUE);
        inventory.insert(new ItemStack(Items.GOLD_INGOT, 5), false);
        inventory.insert(new ItemStack(Items.DIAMOND, 7), false);
        // Emptying the gold clears slot 0 while the diamonds keep slot 1, so the saved entry shows
        // slot numbers are kept.
        inventory.extract(new ItemStack(Items.GOLD_INGOT), 5, false);
        TagValueOutput output = TagValueOutput.createWithoutContext();
        inventory.save(output);
        CompoundTag tag = output.buildResult();
        // The diamonds stay in slot 1, with a count an int cannot hold.
        CompoundTag entry = tag.getListOrEmpty("Entries").getCompoundOrEmpty(0);
        assertEquals(1, entry.getIntOr("Slot", -1));
        // The saved count becomes 3,000,000,000, more than an int can hold.
        entry.putLong("Count", 3_000_000_000L);

        AmmoStorageInventory loaded = new AmmoStorageInventory(27, capacity::get, stack -> true, stack -> 64, () -> { });
        // This gold is gone after the load (slot 0 is empty), so load replaces the contents
        // instead of adding to them.
        loaded.insert(new ItemStack(Items.GOLD_INGOT, 1), false);
        loaded.load(TagValueInput.create(tag), stack -> true);
        assertTrue(loaded.getStackInSlot(0).isEmpty());
        assertEquals(3_000_000_000L, loaded.getContents().get(0).count());
        // The stack view of slot 1 stops at Integer.MAX_VALUE, while the content keeps the full
        // long count.
        assertEquals(Integer.MAX_VALUE, loaded.getStackInSlot(1).getCount());
        // What the filter refuses is dropped.
        AmmoStorageInventory filtered = new AmmoStorageInventory(27, capacity::get, stack -> true, stack -> 64, () -> { });
        // load's second argument filters the saved entries, and this filter keeps no diamonds.
        filtered.load(TagValueInput.create(tag), stack -> !stack.is(Items.DIAMOND));
        assertEquals(0, filtered.getUsedTypes());
    }
}
