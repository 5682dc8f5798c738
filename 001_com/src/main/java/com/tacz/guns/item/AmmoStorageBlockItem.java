/*
 * Block item for the ammo storage that tints gold and diamond names, adds two description lines,
 * and builds a tooltip image of the stored ammo. The entries are read from the stack's custom tag
 * or, failing that, from block entity data of the ammo storage type. Duplicates are merged by item
 * and components, the first five are shown, and the rest are counted as hidden.
 */
package com.tacz.guns.item;

import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;
import com.tacz.guns.util.ItemNbtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class AmmoStorageBlockItem extends BlockItem {
    private static final int MAX_TOOLTIP_ITEMS = 5;
    private static final String ENTRIES_TAG = "Entries";
    private static final String STACK_TAG = "Stack";
    private static final String COUNT_TAG = "Count";

    public AmmoStorageBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        if (getBlock() == ModBlocks.AMMO_STORAGE_GOLD) {
            return name.copy().withStyle(ChatFormatting.YELLOW);
        }
        if (getBlock() == ModBlocks.AMMO_STORAGE_DIAMOND) {
            return name.copy().withStyle(ChatFormatting.AQUA);
        }
        return name;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag isAdvanced) {
        super.appendHoverText(stack, tooltipContext, tooltipDisplay, tooltipAdder, isAdvanced);
        tooltipAdder.accept(Component.translatable("tooltip.tacz.ammo_storage.description").withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("tooltip.tacz.ammo_storage.description.extra").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        CompoundTag tag = ItemNbtUtils.getTag(stack);
        // Falls back to block entity data only when the custom tag has no entry list, and only for
        // the ammo storage block entity type.
        if (!tag.contains(ENTRIES_TAG)) {
            TypedEntityData<BlockEntityType<?>> blockEntityData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
            if (blockEntityData == null || blockEntityData.type() != ModBlocks.AMMO_STORAGE_BE) {
                return Optional.empty();
            }
            tag = blockEntityData.copyTagWithoutId();
        }

        ListTag entries = tag.getListOrEmpty(ENTRIES_TAG);
        List<AmmoStorageTooltip.Entry> mergedEntries = new ArrayList<>();
        // Reads at most MAX_AMMO_TYPES entries and skips any whose stack is empty or whose count
        // is not positive.
        for (int i = 0; i < Math.min(AmmoStorageBlockEntity.MAX_AMMO_TYPES, entries.size()); i++) {
            CompoundTag entryTag = entries.getCompoundOrEmpty(i);
            ItemStack ammo = ItemNbtUtils.loadItemStack(entryTag.getCompoundOrEmpty(STACK_TAG));
            long count = entryTag.getLongOr(COUNT_TAG, 0L);
            if (!ammo.isEmpty() && count > 0) {
                mergeTooltipEntry(mergedEntries, ammo, count);
            }
        }
        if (mergedEntries.isEmpty()) {
            return Optional.empty();
        }

        // For example, 7 merged types show 5 entries and report 2 hidden.
        int visibleCount = Math.min(MAX_TOOLTIP_ITEMS, mergedEntries.size());
        List<AmmoStorageTooltip.Entry> visibleEntries = new ArrayList<>(mergedEntries.subList(0, visibleCount));
        return Optional.of(new AmmoStorageTooltip(visibleEntries, mergedEntries.size() - visibleCount));
    }

    /**
     * Searches linearly so that the first occurrence keeps its position; a match has its count
     * added, and a new type is appended as a one-item copy that carries the total separately.
     */
    private static void mergeTooltipEntry(List<AmmoStorageTooltip.Entry> entries, ItemStack ammo, long count) {
        for (int i = 0; i < entries.size(); i++) {
            AmmoStorageTooltip.Entry entry = entries.get(i);
            if (ItemStack.isSameItemSameComponents(entry.ammo(), ammo)) {
                long mergedCount = saturatedAdd(entry.count(), count);
                entries.set(i, new AmmoStorageTooltip.Entry(entry.ammo(), mergedCount));
                return;
            }
        }
        ItemStack tooltipAmmo = ammo.copy();
        tooltipAmmo.setCount(1);
        entries.add(new AmmoStorageTooltip.Entry(tooltipAmmo, count));
    }

    private static long saturatedAdd(long left, long right) {
        // Clamps at Long.MAX_VALUE instead of wrapping; for example, (MAX - 10) + 20 gives MAX.
        // The caller only passes positive counts.
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
