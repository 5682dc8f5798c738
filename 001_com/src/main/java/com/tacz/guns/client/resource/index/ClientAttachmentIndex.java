package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The client's view of one attachment, built from its common index and the display file the index
 * names (assets/<ns>/display/attachments): its name, model, texture and sight settings, and how far
 * it moves the gun's muzzle along the barrel (model pixels), which the muzzle effects follow.
 */
public class ClientAttachmentIndex extends RefitOptionModel {
    /** The node of a muzzle attachment's model where its muzzle is. */
    private static final String MUZZLE_FLASH = "muzzle_flash";

    public ClientAttachmentIndex(CommonAttachmentIndex index) {
        super(index.getPojo().getName(), ClientAssetsManager.INSTANCE.getAttachmentDisplay(index.getPojo().getDisplay()));
    }

    /** The forward distance (model pixels) of the model's muzzle_flash node from the model's origin; 0 without one. */
    public float getMuzzleFlashOffset() {
        BedrockAttachmentModel model = getModel();
        float z = 0;
        for (BedrockPart part = model == null ? null : model.getNode(MUZZLE_FLASH); part != null; part = part.getParent()) {
            z += part.z;
        }
        // The barrel points to -z in model space.
        return -z;
    }

    public boolean isScope() {
        return display.isScope();
    }

    public boolean isSight() {
        return display.isSight();
    }

    /** The field of view of each view; the single fov when the display gives none. */
    public float[] getViewsFov() {
        float[] viewsFov = display.getViewsFov();
        return viewsFov == null || viewsFov.length == 0 ? new float[]{display.getFov()} : viewsFov;
    }

    /** The view (from 1) of each zoom level; one view of 1 when the display gives none. */
    public int[] getViews() {
        int[] views = display.getViews();
        return views == null || views.length == 0 ? new int[]{1} : views;
    }

    public float @Nullable [] getZoom() {
        return display.getZoom();
    }

    /**
     * A new attachment model of a model id, built from its bedrock file (legacy geometry first, as for
     * guns); null when there is no such file. Each refit option builds its own (once: it keeps it), as
     * each sets its display's scope settings on it.
     */
    @Nullable
    public static BedrockAttachmentModel getOrLoadAttachmentModel(@Nullable Identifier modelId) {
        if (modelId == null) return null;
        BedrockModelPOJO pojo = ClientAssetsManager.INSTANCE.getBedrockModelPOJO(modelId);
        if (pojo == null) return null;
        BedrockVersion bedrockVersion;
        if (BedrockVersion.isLegacyVersion(pojo) && pojo.getGeometryModelLegacy() != null) bedrockVersion = BedrockVersion.LEGACY;
        else if (BedrockVersion.isNewVersion(pojo) && pojo.getGeometryModelNew() != null) bedrockVersion = BedrockVersion.NEW;
        else throw new IllegalArgumentException("No supported geometry in " + modelId);
        return new BedrockAttachmentModel(pojo, bedrockVersion);
    }
}
