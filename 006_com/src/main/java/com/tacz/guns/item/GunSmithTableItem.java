/*
 * Defines the gun smith table item, whose stack names a table through a block id read via
 * BlockItemDataAccessor. Placing it writes that id into the new GunSmithTableBlockEntity.
 * fillItemCategory builds one stack per common block index whose block item is a
 * GunSmithTableItem. On the client the display name comes from the matching ClientBlockIndex, and
 * every stack offers a BlockItemTooltip keyed by its id.
 */
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.api.item.nbt.BlockItemDataAccessor;
import com.tacz.guns.client.resource.index.ClientBlockIndex;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;
import com.tacz.guns.inventory.tooltip.BlockItemTooltip;
import com.tacz.guns.util.ContentPackOrder;

import java.util.Optional;

import javax.annotation.Nonnull;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class GunSmithTableItem extends BlockItem implements BlockItemDataAccessor {
    public GunSmithTableItem(Block block, Item.Properties properties) {
        super(block, properties.stacksTo(1));
    }

    /** The placed table is the pack workbench the stack names. */
    @Override
    protected boolean updateCustomBlockEntityTag(BlockPlaceContext context, BlockState state) {
        // Super runs first so any block-entity data it applies comes before setId, letting the
        // stack's id take precedence. True is returned whenever a table entity exists at the
        // clicked position.
        boolean loaded = super.updateCustomBlockEntityTag(context, state);
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof GunSmithTableBlockEntity table) {
            table.setId(getBlockId(context.getItemInHand()));
            return true;
        }
        return loaded;
    }

    public static NonNullList<ItemStack> fillItemCategory() {
        NonNullList<ItemStack> stacks = NonNullList.create();
        // Sorting happens before filtering, so the resulting stacks follow
        // ContentPackOrder.byNamespace; indices whose block item is of another class are skipped.
        TimelessAPI.getAllCommonBlockIndex().stream()
                .sorted(ContentPackOrder.byNamespace())
                .forEach(e -> {
                    BlockItem blockItem = e.getValue().getBlock();
                    if (!(blockItem instanceof GunSmithTableItem)) {
                        return;
                    }
                    // Each stack carries the index key as its id, so placing or naming it resolves
                    // to that entry.
                    stacks.add(BlockItemBuilder.create(blockItem).setId(e.getKey()).build());
                });
        return stacks;
    }

    @Override
    @Nonnull
    @Environment(EnvType.CLIENT)
    public Component getName(@Nonnull ItemStack stack) {
        // Falls back to the inherited name when the id has no client block index.
        Identifier blockId = getBlockId(stack);
        Optional<ClientBlockIndex> blockIndex = TimelessAPI.getClientBlockIndex(blockId);
        if (blockIndex.isPresent()) {
            return Component.translatable(blockIndex.get().getName());
        }
        return super.getName(stack);
    }

    @NotNull
    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack pStack) {
        // A tooltip image is returned for every stack, whatever its id.
        return Optional.of(new BlockItemTooltip(getBlockId(pStack)));
    }
}
