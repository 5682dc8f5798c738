/*
 * Extends item tooltips: display case items always get a hint line. In advanced tooltip mode with
 * the id config enabled, one id line is added for gun, ammo, attachment or block items. The id
 * checks form an else-if chain, so an item matching several accessor types only shows the first
 * match.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.api.item.nbt.AmmoItemDataAccessor;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.api.item.nbt.BlockItemDataAccessor;
import com.tacz.guns.api.item.nbt.GunItemDataAccessor;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.init.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class TooltipEvent {

    public static void onTooltip(ItemStack itemStack, TooltipFlag context, List<Component> lines) {
        if (itemStack.is(ModItems.GUN_DISPLAY_CASE)) {
            // 展示架物品栏提示
            lines.add(Component.translatable("tooltip.tacz.gun_display_case").withStyle(ChatFormatting.GRAY));
        }
        // F3+H 模式下增加 TACZ id 的显示
        if (!context.isAdvanced() || !RenderConfig.ENABLE_TACZ_ID_IN_TOOLTIP.get()) {
            return;
        }
        if (itemStack.getItem() instanceof GunItemDataAccessor gunItem) {
            lines.add(formatTooltip("GunId", gunItem.getGunId(itemStack)));
        } else if (itemStack.getItem() instanceof AmmoItemDataAccessor ammoItem) {
            lines.add(formatTooltip("AmmoId", ammoItem.getAmmoId(itemStack)));
        } else if (itemStack.getItem() instanceof AttachmentItemDataAccessor attachmentItem) {
            lines.add(formatTooltip("AttachmentId", attachmentItem.getAttachmentId(itemStack)));
        } else if (itemStack.getItem() instanceof BlockItemDataAccessor blockItem) {
            // The gun smith table block item is the one block item that gets no BlockId line.
            if (!ModItems.GUN_SMITH_TABLE.equals(blockItem)) {
                lines.add(formatTooltip("BlockId", blockItem.getBlockId(itemStack)));
            }
        }
    }

    /**
     * Produces a line such as GunId: "namespace:path", quoting the identifier's string form and
     * coloring it with a fixed RGB value.
     */
    public static Component formatTooltip(String key, Identifier value) {
        return Component.literal(String.format("%s: \"%s\"", key, value))
                .withStyle(style -> style.withColor(0x555555));
    }
}
