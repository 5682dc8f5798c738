/*
 * Block item for the gun pegboard that stores a dye as the DYED_COLOR component and passes a
 * colour to the block entity when placed. An undyed stack placed against an existing pegboard,
 * without sneaking, adopts that pegboard's colour and asks for it to be applied to neighbours. A
 * dyed stack uses its own colour without that request.
 */
package com.tacz.guns.item;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GunPegboardItem extends BlockItem {
    public static boolean hasCustomColor(ItemStack stack) {
        return stack.has(DataComponents.DYED_COLOR);
    }

    public static int getColor(ItemStack stack) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        // -1 means no dye; the mask keeps the low 24 RGB bits, so 0xFF123456 becomes 0x123456.
        return color == null ? -1 : color.rgb() & 16777215;
    }

    public static void setColor(ItemStack stack, int color) {
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color & 16777215));
    }

    public GunPegboardItem(Block block, Item.Properties pProperties) {
        super(block, pProperties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        int color = hasCustomColor(stack) ? getColor(stack) : -1;
        boolean applyColorToNeighbors = false;
        BlockPos placedPos = context.getClickedPos();
        // getClickedPos is where the new block goes, so stepping back against the clicked face
        // reaches the block that was clicked on; when replacing that block, the two positions
        // coincide, so matching is excluded.
        BlockPos neighborPos = placedPos.relative(context.getClickedFace().getOpposite());
        boolean canMatchNeighborColor = !context.replacingClickedOnBlock()
                && context.getPlayer() != null
                && !context.getPlayer().isShiftKeyDown()
                && context.getLevel().getBlockState(neighborPos).getBlock() instanceof GunPegboardBlock;

        // Reuse the clicked pegboard's color unless this stack carries its own dye.
        if (color < 0 && canMatchNeighborColor) {
            BlockEntity blockEntity = context.getLevel().getBlockEntity(neighborPos);
            if (blockEntity instanceof GunPegboardBlockEntity neighbor) {
                color = neighbor.getColor();
                // Neighbour propagation is requested only when the neighbour actually has a
                // non-negative colour.
                applyColorToNeighbors = color >= 0;
            }
        }

        InteractionResult result = super.place(context);
        // Runs on the server only, after a successful placement, and only if the block entity
        // there still belongs to this item's block; -1 is passed when neither the stack nor a
        // neighbour supplies a colour.
        if (!context.getLevel().isClientSide() && result.consumesAction()) {
            BlockEntity blockEntity = context.getLevel().getBlockEntity(placedPos);
            if (blockEntity instanceof GunPegboardBlockEntity pegboard
                    && pegboard.getBlockState().is(this.getBlock())) {
                pegboard.setColor(color, applyColorToNeighbors);
            }
        }

        return result;
    }

    @Override
    public void appendHoverText(ItemStack pStack, Item.TooltipContext pContext, TooltipDisplay pTooltipDisplay, Consumer<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        super.appendHoverText(pStack, pContext, pTooltipDisplay, pTooltipComponents, pIsAdvanced);
        pTooltipComponents.accept(Component.translatable("tooltip.tacz.gun_pegboard.dye").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.accept(Component.translatable("tooltip.tacz.gun_pegboard.link_color").withStyle(ChatFormatting.GRAY));
    }
}
