/*
 * Places a dyeable pegboard block item and passes its color on to the placed block entity. An
 * undyed item placed against another pegboard, with sneak not held, takes that pegboard's color
 * and marks it as inherited. The static helpers read and write the item's dye color, where -1
 * means no color.
 */
package com.tacz.guns.item;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;

import java.util.List;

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
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public class GunPegboardItem extends BlockItem {

    public static boolean hasCustomColor(ItemStack stack) {
        return stack.has(DataComponents.DYED_COLOR);
    }

    public static int getColor(ItemStack stack) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        // When the stack has no dye component, -1 is returned. `place` treats any negative value
        // as "no color".
        return color == null ? -1 : color.rgb();
    }

    public static void setColor(ItemStack stack, int color) {
        // The `true` argument marks the color to be shown in the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color, true));
    }

    public GunPegboardItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        int color = hasCustomColor(stack) ? getColor(stack) : -1;
        boolean inheritedColor = false;
        BlockPos placedPos = context.getClickedPos();
        // Stepping back against the clicked face finds the block that was clicked. For example,
        // clicking the top of a pegboard at y=64 places at y=65, so the target is y=64.
        BlockPos targetPos = placedPos.relative(context.getClickedFace().getOpposite());
        // Linking applies only when the clicked block is not being replaced, a non-sneaking player
        // placed the block, and the clicked block is a pegboard.
        boolean linking = !context.replacingClickedOnBlock() && context.getPlayer() != null
                && !context.getPlayer().isShiftKeyDown()
                && context.getLevel().getBlockState(targetPos).getBlock() instanceof GunPegboardBlock;
        // A dyed item always keeps its own color. A color is inherited only when the item has
        // none.
        if (color < 0 && linking && context.getLevel().getBlockEntity(targetPos) instanceof GunPegboardBlockEntity target) {
            color = target.getColor();
            // If the target pegboard has no color (a negative value), it is not marked as
            // inherited.
            inheritedColor = color >= 0;
        }
        InteractionResult result = super.place(context);
        // The color is applied only after a successful placement, and only if the block entity at
        // the placed position belongs to this item's block.
        if (result.consumesAction() && context.getLevel().getBlockEntity(placedPos) instanceof GunPegboardBlockEntity pegboard
                && pegboard.getBlockState().is(getBlock())) {
            pegboard.setColor(color, inheritedColor);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.tacz.gun_pegboard.dye").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.tacz.gun_pegboard.link_color").withStyle(ChatFormatting.GRAY));
    }
}
