/*
 * Answers questions about a gun's built-in attachments by reading the built-in attachment entry
 * for a slot from the gun's common index. An unknown gun or attachment id always gives false. mark
 * and isMarked share one boolean NBT key that flags an attachment stack as a virtual built-in.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.pojo.data.gun.BuiltInAttachment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class VirtualOemAttachment {
    private static final String VIRTUAL_OEM_TAG = "VirtualOemAttachment";

    private VirtualOemAttachment() {}

    public static boolean isAllowedVirtualOem(ResourceLocation gunId, ResourceLocation attachmentId, AttachmentType slot) {
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> {
                    BuiltInAttachment builtIn = index.getGunData().getBuiltInAttachments().get(slot);
                    return builtIn != null && builtIn.getAttachments().contains(attachmentId);
                })
                .orElse(false);
    }

    /**
     * The icon is shown only for an allowed built-in attachment whose entry has showIcon set and
     * that is not the entry's own display attachment.
     */
    public static boolean shouldShowIcon(ResourceLocation gunId, ResourceLocation attachmentId, AttachmentType slot) {
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> {
                    BuiltInAttachment builtIn = index.getGunData().getBuiltInAttachments().get(slot);
                    return builtIn != null
                            && builtIn.getAttachments().contains(attachmentId)
                            && builtIn.isShowIcon()
                            && !attachmentId.equals(builtIn.getDisplayAttachment());
                })
                .orElse(false);
    }

    /**
     * Reads the built-in flag from the attachment index's data. An id with no index gives false.
     */
    public static boolean isBuiltinAttachment(ResourceLocation attachmentId) {
        return TimelessAPI.getCommonAttachmentIndex(attachmentId)
                .map(index -> index.getPojo().isBuiltinAttachment())
                .orElse(false);
    }

    public static void mark(ItemStack attachment) {
        attachment.m_41784_().m_128379_(VIRTUAL_OEM_TAG, true);
    }

    public static boolean isMarked(ItemStack attachment) {
        CompoundTag tag = attachment.m_41783_();
        // The entry must exist with the expected type and hold true. A missing tag, a wrong type
        // or false all give false.
        return tag != null && tag.m_128425_(VIRTUAL_OEM_TAG, 1) && tag.m_128471_(VIRTUAL_OEM_TAG);
    }
}
