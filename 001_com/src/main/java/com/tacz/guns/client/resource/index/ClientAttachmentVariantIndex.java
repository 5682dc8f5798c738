/*
 * Wraps an attachment variant's display, looked up through the client asset manager, and validates
 * it when built, so a bad entry fails at construction instead of at render time. Missing or empty
 * view lists fall back to one FOV taken from the display and one view group of 1. Mode, zoom,
 * scope and sight are read from the shared display on each call.
 */
package com.tacz.guns.client.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.resource.pojo.AttachmentVariantIndexPOJO;

import org.jetbrains.annotations.Nullable;

public final class ClientAttachmentVariantIndex extends RefitOptionModel {
    private final float[] fov;
    private final int[] views;

    public ClientAttachmentVariantIndex(AttachmentVariantIndexPOJO indexPOJO) {
        super(indexPOJO.getName(), ClientAssetsManager.INSTANCE.getAttachmentVariantDisplay(indexPOJO.getDisplay()));
        float[] viewsFov = display.getViewsFov();
        // Example: with no views_fov list and a display FOV of 70, fov becomes {70}; every value
        // must lie strictly between 0 and 180 degrees.
        this.fov = viewsFov == null || viewsFov.length == 0 ? new float[]{display.getFov()} : viewsFov;
        for (float value : fov) {
            Preconditions.checkArgument(value > 0.0F && value < 180.0F, "Invalid variant FOV");
        }
        int[] viewGroups = display.getViews();
        this.views = viewGroups == null || viewGroups.length == 0 ? new int[]{1} : viewGroups;
        for (int viewGroup : views) {
            Preconditions.checkArgument(viewGroup >= 1, "Invalid variant view group");
        }
        // A null zoom means the variant has no zoom levels; when present, each level must be
        // finite and at least 1.
        if (getZoom() != null) {
            for (float zoom : getZoom()) {
                Preconditions.checkArgument(Float.isFinite(zoom) && zoom >= 1.0F, "Invalid variant zoom");
            }
        }
    }

    public boolean isOverlayMode() {
        // Any mode other than "overlay" (case ignored), including a null mode, counts as replace
        // mode.
        return "overlay".equalsIgnoreCase(display.getVariantMode());
    }

    public boolean isReplaceMode() {
        return !isOverlayMode();
    }

    public float @Nullable [] getZoom() {
        return display.getZoom();
    }

    public float[] getViewsFov() {
        return fov;
    }

    public int[] getViews() {
        return views;
    }

    public boolean isScope() {
        return display.isScope();
    }

    public boolean isSight() {
        return display.isSight();
    }

    @Nullable
    public BedrockAttachmentModel getAttachmentModel() {
        return getModel();
    }
}
