/*
 * Stores an attachment item's id as a string in the stack's data, where setAttachmentId writes it
 * and getAttachmentId reads it back. The builders and the gun's attachment lookup depend on it.
 */
package com.tacz.guns.api.item.nbt;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.util.ItemNbtUtils;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the attachment id in the stack's custom data.
 */
public interface AttachmentItemDataAccessor extends IAttachment {
    String ATTACHMENT_ID_TAG = "AttachmentId";

    @Override
    default Identifier getAttachmentId(ItemStack attachment) {
        // A missing or unparsable string reads as the empty attachment id.
        return ItemNbtUtils.getTag(attachment).getString(ATTACHMENT_ID_TAG).map(Identifier::tryParse)
                .orElse(DefaultAssets.EMPTY_ATTACHMENT_ID);
    }

    @Override
    default void setAttachmentId(ItemStack attachment, @Nullable Identifier attachmentId) {
        // Null is stored as the empty attachment id, so the tag is present after any set.
        ItemNbtUtils.updateTag(attachment, tag -> tag.putString(ATTACHMENT_ID_TAG,
                (attachmentId == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : attachmentId).toString()));
    }
}
