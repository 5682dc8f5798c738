/*
 * Scope lens settings read from JSON by Gson, with defaults for any missing key. init() must run
 * after loading: it clamps each float into its range, turns the tint text into a packed int in
 * tintColor, and replaces a null vision mode. The getters return the stored fields as they are, so
 * before init they give raw JSON values and the default tint color. hasEdgeEffects combines the
 * edge and vignette values into one switch.
 */
package com.tacz.guns.client.resource.pojo.display.attachment;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.renderer.scope.ScopeVisionMode;
import com.tacz.guns.util.ColorHex;

public class ScopeLensConfig {
    @SerializedName("distortion")
    private float distortion = 0.05F;
    @SerializedName("aberration")
    private float aberration = 0.007F;
    @SerializedName("edge_width")
    private float edgeWidth = 0.35F;
    @SerializedName("vignette_strength")
    private float vignetteStrength = 1.0F;
    @SerializedName("vignette_width")
    private float vignetteWidth = 0.35F;
    @SerializedName("tint")
    private String tint = "#70AEE8";
    @SerializedName("tint_strength")
    private float tintStrength = 0.20F;
    @SerializedName("vision_mode")
    private ScopeVisionMode visionMode = ScopeVisionMode.NORMAL;
    @SerializedName("vision_gain")
    private float visionGain = 3.0F;
    @SerializedName("vision_noise")
    private float visionNoise = 0.025F;
    /**
     * Transient, so Gson skips it; only init writes it, from the tint string.
     */
    private transient int tintColor = 0x70AEE8;

    public void init() {
        // Example: distortion 0.5 becomes 0.20, and NaN becomes the 0.05 default.
        this.distortion = clamp(this.distortion, 0.05F, 0.0F, 0.20F);
        this.aberration = clamp(this.aberration, 0.007F, 0.0F, 0.03F);
        this.edgeWidth = clamp(this.edgeWidth, 0.35F, 0.0F, 2.0F);
        this.vignetteStrength = clamp(this.vignetteStrength, 1.0F, 0.0F, 1.0F);
        this.vignetteWidth = clamp(this.vignetteWidth, 0.35F, 0.0F, 2.0F);
        // An explicit JSON null for tint falls back to the same default text as the field
        // initializer.
        this.tintColor = ColorHex.colorTextToRbgInt(this.tint == null ? "#70AEE8" : this.tint);
        this.tintStrength = clamp(this.tintStrength, 0.20F, 0.0F, 1.0F);
        // Gain is the only value with a floor above zero, so 0 becomes 1.
        this.visionGain = clamp(this.visionGain, 3.0F, 1.0F, 12.0F);
        this.visionNoise = clamp(this.visionNoise, 0.025F, 0.0F, 0.20F);
        // An explicit null in the JSON would otherwise leave the mode null despite the field
        // default.
        if (this.visionMode == null) {
            this.visionMode = ScopeVisionMode.NORMAL;
        }
    }

    private static float clamp(float value, float fallback, float min, float max) {
        // NaN would pass through Math.min/Math.max unchanged, so non-finite input takes the
        // fallback. This also covers infinities, which would otherwise clamp to a bound.
        if (!Float.isFinite(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    public float getDistortion() {
        return this.distortion;
    }

    public float getAberration() {
        return this.aberration;
    }

    public float getEdgeWidth() {
        return this.edgeWidth;
    }

    public float getVignetteStrength() {
        return this.vignetteStrength;
    }

    public float getVignetteWidth() {
        return this.vignetteWidth;
    }

    public boolean hasEdgeEffects() {
        // True when an edge band exists with some distortion or aberration, or when both vignette
        // values are nonzero; edge_width 0 with vignette_strength 0 gives false.
        return (this.edgeWidth > 0.0F && (this.distortion > 0.0F || this.aberration > 0.0F))
                || (this.vignetteStrength > 0.0F && this.vignetteWidth > 0.0F);
    }

    public int getTint() {
        return this.tintColor;
    }

    public float getTintStrength() {
        return this.tintStrength;
    }

    public ScopeVisionMode getVisionMode() {
        return this.visionMode;
    }

    public float getVisionGain() {
        return this.visionGain;
    }

    public float getVisionNoise() {
        return this.visionNoise;
    }
}
