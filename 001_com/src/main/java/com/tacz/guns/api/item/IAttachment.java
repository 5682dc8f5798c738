package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    @Nullable
    static IAttachment getIAttachmentOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.getItem() instanceof IAttachment attachment ? attachment : null;
    }

    Identifier getAttachmentId(ItemStack attachment);

    void setAttachmentId(ItemStack attachment, @Nullable Identifier attachmentId);

    /** The slot the attachment fits, NONE when its id names no loaded attachment. */
    AttachmentType getType(ItemStack attachment);
}
