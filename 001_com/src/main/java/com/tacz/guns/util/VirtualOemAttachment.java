/*
 * Answers questions about a gun's built-in attachment options from its common index, and flags
 * attachment stacks with a boolean tag. An attachment counts as an allowed built-in part only when
 * it appears in the gun's built-in list for that type. Unknown guns, or types with no list, give
 * false.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class VirtualOemAttachment {
    private static final String VIRTUAL_OEM_TAG = "VirtualOemAttachment";

    private VirtualOemAttachment() {
    }

    public static boolean isAllowedVirtualOem(Identifier gunId, Identifier attachmentId, AttachmentType type) {
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> {
                    var builtIn = index.getGunData().getBuiltInAttachmentOptions().get(type);
                    return builtIn != null && builtIn.getAttachments().contains(attachmentId);
                })
                .orElse(false);
    }

    /**
     * The icon is shown only when the option enables it and the attachment isn't the option's
     * display attachment.
     */
    public static boolean shouldShowIcon(Identifier gunId, Identifier attachmentId, AttachmentType type) {
        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> {
                    var builtIn = index.getGunData().getBuiltInAttachmentOptions().get(type);
                    return builtIn != null && builtIn.getAttachments().contains(attachmentId)
                            && builtIn.isShowIcon()
                            && !attachmentId.equals(builtIn.getDisplayAttachment());
                })
                .orElse(false);
    }

    public static boolean isBuiltinAttachment(Identifier attachmentId) {
        return TimelessAPI.getCommonAttachmentIndex(attachmentId)
                .map(index -> index.getPojo().isBuiltinAttachment())
                .orElse(false);
    }

    /**
     * Writes the flag even on an empty stack, but isMarked treats empty stacks and a missing tag
     * as unmarked.
     */
    public static void mark(ItemStack attachmentStack) {
        ItemNbtUtils.updateTag(attachmentStack, tag -> tag.putBoolean(VIRTUAL_OEM_TAG, true));
    }

    public static boolean isMarked(ItemStack attachmentStack) {
        return !attachmentStack.isEmpty() && ItemNbtUtils.getTag(attachmentStack).getBooleanOr(VIRTUAL_OEM_TAG, false);
    }
}
