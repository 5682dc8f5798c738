/*
 * Checks the tooltip image of the ammo storage block item, built from the Entries list in its
 * block entity data. With no data there is no image. Entries of the same type merge into one with
 * their counts summed, at most five types are shown, and the remaining types are counted as
 * hidden.
 */
package com.tacz.guns.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;

import org.junit.jupiter.api.Test;

public class AmmoStorageBlockItemTest {
    /**
     * Builds one entry: the stack encoded with ItemStack.CODEC under Stack, and the count as a
     * long under Count.
     */
    private static CompoundTag entry(ItemStack stack, long count) {
        CompoundTag tag = new CompoundTag();
        tag.put("Stack", ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow());
        tag.putLong("Count", count);
        return tag;
    }

    @Test
    void tooltipShowsFiveMergedTypesAndCountsTheRest() {
        ListTag entries = new ListTag();
        // The names d0 to d7 make eight separate diamond types of 10 each.
        for (int i = 0; i < 8; i++) {
            ItemStack stack = new ItemStack(Items.DIAMOND);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("d" + i));
            entries.add(entry(stack, 10));
        }
        // The same type twice is one entry with both counts.
        ItemStack first = new ItemStack(Items.DIAMOND);
        first.set(DataComponents.CUSTOM_NAME, Component.literal("d0"));
        // d0 again with 5 merges into the first d0, so there are still eight types.
        entries.add(entry(first, 5));
        CompoundTag data = new CompoundTag();
        data.put("Entries", entries);
        ItemStack storage = new ItemStack(ModItems.AMMO_STORAGE);
        // Before the block entity data is set, there is no tooltip image.
        assertTrue(ModItems.AMMO_STORAGE.getTooltipImage(storage).isEmpty());
        storage.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(ModBlocks.AMMO_STORAGE_BE, data));

        AmmoStorageTooltip tooltip = (AmmoStorageTooltip) ModItems.AMMO_STORAGE.getTooltipImage(storage).orElseThrow();
        // Eight types: five shown and three hidden, and the first shown holds d0's 10 + 5 = 15.
        assertEquals(5, tooltip.getEntries().size());
        assertEquals(3, tooltip.getHidden());
        assertEquals(15, tooltip.getEntries().get(0).count());
    }
}
