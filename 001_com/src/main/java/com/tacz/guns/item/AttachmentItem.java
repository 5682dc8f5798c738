package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.util.ContentPackOrder;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The item of every gun pack attachment; the stack's attachment id says which.
 */
public class AttachmentItem extends Item implements AttachmentItemDataAccessor {
    public AttachmentItem(Properties properties) {
        super(properties);
    }

    /** A stack of every loaded attachment of the type that is not hidden, in pack order. */
    public static List<ItemStack> fillItemCategory(AttachmentType type) {
        return TimelessAPI.getAllCommonAttachmentIndex().stream()
                .filter(entry -> entry.getValue().getType() == type && !entry.getValue().getPojo().isHidden())
                .sorted(ContentPackOrder.byPackThenSort(CommonAttachmentIndex::getSort))
                .map(entry -> AttachmentItemBuilder.create().setId(entry.getKey()).build())
                .toList();
    }

    @Override
    public AttachmentType getType(ItemStack attachment) {
        return TimelessAPI.getCommonAttachmentIndex(getAttachmentId(attachment))
                .map(CommonAttachmentIndex::getType)
                .orElse(AttachmentType.NONE);
    }
}
