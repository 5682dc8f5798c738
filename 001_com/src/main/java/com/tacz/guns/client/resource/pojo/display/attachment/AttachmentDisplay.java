package com.tacz.guns.client.resource.pojo.display.attachment;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The display file of an attachment variant or a slot adapter: its model and texture, the offset it
 * mounts at, and the sight settings (fov or fov per view, views, zoom, scope lens) with
 * whether a variant overlays or replaces the attachment's model.
 */
public class AttachmentDisplay {
    @SerializedName("model")
    private Identifier model;
    @SerializedName("texture")
    private Identifier texture;
    @SerializedName("mount_offset")
    private float @Nullable [] mountOffset;
    @SerializedName("scope")
    private boolean scope;
    @SerializedName("sight")
    private boolean sight;
    /** The game's default field of view when the file gives none (a display that is no sight). */
    @SerializedName("fov")
    private float fov = 70.0F;
    @SerializedName("views_fov")
    private float @Nullable [] viewsFov;
    @SerializedName("views")
    private int @Nullable [] views;
    @SerializedName("zoom")
    private float @Nullable [] zoom;
    @SerializedName("scope_lens")
    @Nullable
    private ScopeLensConfig scopeLens;
    @SerializedName("variant_mode")
    @Nullable
    private String variantMode;

    /** Clamps the scope lens values, as ScopeLensConfig asks after reading. */
    public void init() {
        if (scopeLens != null) {
            scopeLens.init();
        }
    }

    public Identifier getModel() {
        return model;
    }

    public Identifier getTexture() {
        return texture;
    }

    /** [x, y, z] in model pixels; null when the file gives no complete offset. */
    @Nullable
    public Vector3f getMountOffset() {
        return mountOffset == null || mountOffset.length < 3 ? null : new Vector3f(mountOffset[0], mountOffset[1], mountOffset[2]);
    }

    public boolean isScope() {
        return scope;
    }

    public boolean isSight() {
        return sight;
    }

    public float getFov() {
        return fov;
    }

    public float @Nullable [] getViewsFov() {
        return viewsFov;
    }

    public int @Nullable [] getViews() {
        return views;
    }

    public float @Nullable [] getZoom() {
        return zoom;
    }

    @Nullable
    public ScopeLensConfig getScopeLens() {
        return scopeLens;
    }

    @Nullable
    public String getVariantMode() {
        return variantMode;
    }
}
