package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.api.item.nbt.BlockItemDataAccessor;
import com.tacz.guns.client.renderer.item.GunSmithTableItemRenderer;
import com.tacz.guns.client.resource.index.ClientBlockIndex;
import com.tacz.guns.inventory.tooltip.BlockItemTooltip;
import com.tacz.guns.util.ContentPackOrder;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

public class GunSmithTableItem extends BlockItem implements BlockItemDataAccessor {
    public GunSmithTableItem(Block block) {
        super(block, new Item.Properties().m_41487_(1));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on the first request and reused by this extension object afterwards.
            GunSmithTableItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    Minecraft minecraft = Minecraft.m_91087_();
                    this.renderer = new GunSmithTableItemRenderer(minecraft.m_167982_(), minecraft.m_167973_());
                }
                return this.renderer;
            }
        });
    }

    /**
     * One stack per block index whose item is a GunSmithTableItem, in content-pack namespace
     * order. Other block kinds are skipped, so the list is empty when none match.
     */
    public static NonNullList<ItemStack> fillItemCategory() {
        NonNullList<ItemStack> stacks = NonNullList.m_122779_();
        TimelessAPI.getAllCommonBlockIndex().stream()
                .sorted(ContentPackOrder.byNamespace())
                .forEach(e -> {
                    BlockItem blockItem = e.getValue().getBlock();
                    if (!(blockItem instanceof GunSmithTableItem)) {
                        return;
                    }
                    ItemStack stack = BlockItemBuilder.create(blockItem).setId(e.getKey()).build();
                    stacks.add(stack);
                });
        return stacks;
    }

    @Override
    @Nonnull
    @OnlyIn(Dist.CLIENT)
    public Component m_7626_(@Nonnull ItemStack stack) {
        // Client only: the name comes from the client index for the stored block id. If that id
        // has no client entry, the item's default name is used.
        ResourceLocation blockId = getBlockId(stack);
        Optional<ClientBlockIndex> blockIndex = TimelessAPI.getClientBlockIndex(blockId);
        if (blockIndex.isPresent()) {
            return Component.m_237115_(blockIndex.get().getName());
        }
        return super.m_7626_(stack);
    }

    @NotNull
    public Optional<TooltipComponent> m_142422_(ItemStack pStack) {
        // Always returns a component, even when the stack carries no usable block id. What is
        // shown then is up to BlockItemTooltip.
        return Optional.of(new BlockItemTooltip(getBlockId(pStack)));
    }
}
