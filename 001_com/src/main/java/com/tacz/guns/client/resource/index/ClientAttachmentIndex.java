package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.index.CommonAttachmentIndex;

/**
 * The client's view of one attachment once its display is loaded: its common index and how far it
 * moves the gun's muzzle along the barrel (model pixels), which the muzzle effects follow.
 */
public class ClientAttachmentIndex {
    private final CommonAttachmentIndex index;
    private final float muzzleFlashOffset;

    public ClientAttachmentIndex(CommonAttachmentIndex index, float muzzleFlashOffset) {
        this.index = index;
        this.muzzleFlashOffset = Float.isFinite(muzzleFlashOffset) ? muzzleFlashOffset : 0.0F;
    }

    public CommonAttachmentIndex getCommonIndex() {
        return index;
    }

    public float getMuzzleFlashOffset() {
        return muzzleFlashOffset;
    }
}
