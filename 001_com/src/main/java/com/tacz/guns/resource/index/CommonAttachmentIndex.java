/*
 * Builds an attachment index entry through getInstance, which checks the entry, its slot type and
 * its data reference. It then resolves that reference through the current CommonAssetsManager, so
 * the attachment data must be loaded before the index. Any failed check throws
 * IllegalArgumentException with a message naming the missing part.
 */
package com.tacz.guns.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.AttachmentIndexPOJO;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import net.minecraft.util.Mth;

/**
 * Validated view of one attachment index entry with its data. The type must be a real slot.
 */
public class CommonAttachmentIndex {
    private AttachmentIndexPOJO pojo;
    private AttachmentData data;
    private AttachmentType type;
    private int sort;

    private CommonAttachmentIndex() {
    }

    public static CommonAttachmentIndex getInstance(AttachmentIndexPOJO pojo) throws IllegalArgumentException {
        CommonAttachmentIndex index = new CommonAttachmentIndex();
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        Preconditions.checkArgument(pojo.getType() != null && pojo.getType() != AttachmentType.NONE, "attachment type must be a valid attachment type.");
        Preconditions.checkArgument(pojo.getData() != null, "index object missing pojoData field");
        // A data id that names no loaded data file gives null here and fails the next check.
        AttachmentData data = CommonAssetsManager.get().getAttachmentData(pojo.getData());
        Preconditions.checkArgument(data != null, "there is no corresponding data file");
        index.pojo = pojo;
        index.data = data;
        index.type = pojo.getType();
        // This is the same clamp as the other indexes, so a sort of 100000 is stored as 65536.
        index.sort = Mth.clamp(pojo.getSort(), 0, 1 << 16);
        return index;
    }

    public AttachmentIndexPOJO getPojo() {
        return pojo;
    }

    public AttachmentData getData() {
        return data;
    }

    public AttachmentType getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }
}
