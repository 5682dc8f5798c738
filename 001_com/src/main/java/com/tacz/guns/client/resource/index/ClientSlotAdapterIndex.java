/*
 * Exposes a slot adapter's name and display through the shared refit option base. The adapter
 * model is the base's lazily loaded model, or null when that load failed.
 */
package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.resource.pojo.SlotAdapterIndexPOJO;

import org.jetbrains.annotations.Nullable;

public final class ClientSlotAdapterIndex extends RefitOptionModel {
    public ClientSlotAdapterIndex(SlotAdapterIndexPOJO indexPOJO) {
        super(indexPOJO.getName(), ClientAssetsManager.INSTANCE.getSlotAdapterDisplay(indexPOJO.getDisplay()));
    }

    @Nullable
    public BedrockAttachmentModel getAdapterModel() {
        return getModel();
    }
}
