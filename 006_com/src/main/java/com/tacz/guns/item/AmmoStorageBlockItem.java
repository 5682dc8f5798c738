/*
 * Defines the ammo storage block item, which tints its name by block tier and adds two grey
 * description lines. It also builds a tooltip image from the stack's block-entity tag: m_142422_
 * reads the Entries list and merges matching stacks with mergeTooltipEntry, using saturatedAdd so
 * totals never wrap. The first entries are handed to AmmoStorageTooltip, and the rest are reported
 * as a hidden count.
 */
package com.tacz.guns.item;

import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageBlockItem extends BlockItem {
    /**
     * Cap on distinct entries drawn in the tooltip; any surplus goes into the hidden count.
     */
    private static final int MAX_TOOLTIP_ITEMS = 5;
    private static final String ENTRIES_TAG = "Entries";
    private static final String STACK_TAG = "Stack";
    private static final String COUNT_TAG = "Count";

    public AmmoStorageBlockItem(Block block) {
        super(block, new Item.Properties().m_41487_(1));
    }

    public boolean m_142095_() {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        Component name = super.m_7626_(stack);
        // Gold tier gets a yellow name and diamond an aqua one; any other block keeps the
        // inherited name as is.
        if (this.m_40614_() == ModBlocks.AMMO_STORAGE_GOLD.get()) {
            return name.m_6881_().m_130940_(ChatFormatting.YELLOW);
        }
        if (this.m_40614_() == ModBlocks.AMMO_STORAGE_DIAMOND.get()) {
            return name.m_6881_().m_130940_(ChatFormatting.AQUA);
        }
        return name;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> components, TooltipFlag flag) {
        super.m_7373_(stack, level, components, flag);
        components.add(Component.m_237115_("tooltip.tacz.ammo_storage.description").m_130940_(ChatFormatting.GRAY));
        components.add(Component.m_237115_("tooltip.tacz.ammo_storage.description.extra").m_130940_(ChatFormatting.GRAY));
    }

    public Optional<TooltipComponent> m_142422_(ItemStack stack) {
        CompoundTag blockEntityTag = m_186336_(stack);
        // NBT type ids: 9 = list, 10 = compound
        if (blockEntityTag == null || !blockEntityTag.m_128425_(ENTRIES_TAG, 9)) {
            return Optional.empty();
        }

        ListTag entries = blockEntityTag.m_128437_(ENTRIES_TAG, 10);
        List<AmmoStorageTooltip.Entry> mergedEntries = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entryTag = entries.m_128728_(i);
            // Malformed entries are skipped one by one instead of dropping the whole tooltip:
            // those with no compound Stack, those whose stack is empty, and those with a Count of
            // zero or below.
            if (!entryTag.m_128425_(STACK_TAG, 10)) {
                continue;
            }
            ItemStack entryStack = ItemStack.m_41712_(entryTag.m_128469_(STACK_TAG));
            long count = entryTag.m_128454_(COUNT_TAG);
            if (entryStack.m_41619_() || count <= 0) {
                continue;
            }
            mergeTooltipEntry(mergedEntries, entryStack, count);
        }

        // If nothing usable is left, no tooltip image is offered at all, rather than an empty one.
        if (mergedEntries.isEmpty()) {
            return Optional.empty();
        }
        // Example: 7 merged kinds show the first 5 in first-seen order and report 2 hidden; 3
        // kinds show all 3 with 0 hidden.
        int displayed = Math.min(MAX_TOOLTIP_ITEMS, mergedEntries.size());
        // Copied into a new list so the tooltip does not keep a view backed by mergedEntries.
        List<AmmoStorageTooltip.Entry> tooltipEntries = new ArrayList<>(mergedEntries.subList(0, displayed));
        return Optional.of(new AmmoStorageTooltip(tooltipEntries, mergedEntries.size() - displayed));
    }

    /**
     * Adds count to the first entry whose sample matches stack under ItemStack.m_150942_,
     * replacing it with a new Entry because records are immutable. With no match it appends a new
     * entry, so the list keeps first-seen order.
     */
    private static void mergeTooltipEntry(List<AmmoStorageTooltip.Entry> entries, ItemStack stack, long count) {
        for (int i = 0; i < entries.size(); i++) {
            AmmoStorageTooltip.Entry entry = entries.get(i);
            if (ItemStack.m_150942_(entry.ammo(), stack)) {
                long mergedCount = saturatedAdd(entry.count(), count);
                entries.set(i, new AmmoStorageTooltip.Entry(entry.ammo(), mergedCount));
                return;
            }
        }
        ItemStack sample = stack.m_41777_();
        sample.m_41764_(1);
        entries.add(new AmmoStorageTooltip.Entry(sample, count));
    }

    /**
     * Clamps at Long.MAX_VALUE instead of wrapping to a negative total. Callers only pass positive
     * counts. Example: left = MAX_VALUE - 1 and right = 5 gives MAX_VALUE - 1 > MAX_VALUE - 5, so
     * the result is MAX_VALUE.
     */
    private static long saturatedAdd(long left, long right) {
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
