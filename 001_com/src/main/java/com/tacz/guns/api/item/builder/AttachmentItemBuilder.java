/*
 * Builds an attachment item stack: count and id are set fluently, then build makes a stack of the
 * mod's attachment item and stores the id on it. GunItemBuilder uses it to make a gun's default
 * fittings.
 */
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.init.ModItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class AttachmentItemBuilder {
    private int count = 1;
    /**
     * Left unset, the stack carries the empty attachment id.
     */
    private Identifier attachmentId = DefaultAssets.EMPTY_ATTACHMENT_ID;

    private AttachmentItemBuilder() {
    }

    public static AttachmentItemBuilder create() {
        return new AttachmentItemBuilder();
    }

    public AttachmentItemBuilder setCount(int count) {
        this.count = Math.max(count, 1);
        return this;
    }

    public AttachmentItemBuilder setId(Identifier id) {
        this.attachmentId = id;
        return this;
    }

    public ItemStack build() {
        ItemStack attachment = new ItemStack(ModItems.ATTACHMENT, count);
        ModItems.ATTACHMENT.setAttachmentId(attachment, attachmentId);
        return attachment;
    }
}
