/*
 * Defines the dyeable gun pegboard block item and the color a newly placed pegboard receives.
 * Before the superclass handles m_40576_, it picks a color: the stack's own if m_41113_ holds,
 * otherwise -1. When the linking checks pass, an undyed stack takes the color of the pegboard at
 * targetPos. After a successful result, the color and whether it was inherited are written to the
 * new GunPegboardBlockEntity.
 */
package com.tacz.guns.item;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class GunPegboardItem extends BlockItem implements DyeableLeatherItem {
    public GunPegboardItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        ItemStack stack = context.m_43722_();
        // -1 stands for no color of its own; only this case may inherit one below.
        int color = this.m_41113_(stack) ? this.m_41121_(stack) : -1;
        boolean inheritedColor = false;
        BlockPos placedPos = context.m_8083_();
        // Position derived from placedPos and the face in context.m_43719_(); it is the spot
        // checked for an existing pegboard.
        BlockPos targetPos = placedPos.m_121945_(context.m_43719_().m_122424_());
        boolean linking = !context.m_7058_()
                && context.m_43723_() != null
                && !context.m_43723_().m_6144_()
                && context.m_43725_().m_8055_(targetPos).m_60734_() instanceof GunPegboardBlock;
        // A dyed stack never inherits. If the target reports a negative color, inheritedColor
        // stays false and -1 is still written.
        if (color < 0 && linking && context.m_43725_().m_7702_(targetPos) instanceof GunPegboardBlockEntity target) {
            color = target.getColor();
            inheritedColor = color >= 0;
        }

        InteractionResult result = super.m_40576_(context);
        // The block entity is fetched at placedPos only after super returns, since it comes from
        // the placement itself.
        if (result.m_19077_() && context.m_43725_().m_7702_(placedPos) instanceof GunPegboardBlockEntity pegboard) {
            // Writes the color only when the entity's state passes m_60713_ for this item's block.
            if (pegboard.m_58900_().m_60713_(this.m_40614_())) {
                pegboard.setColor(color, inheritedColor);
            }
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, world, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.tacz.gun_pegboard.dye").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.tacz.gun_pegboard.link_color").m_130940_(ChatFormatting.GRAY));
    }
}
