/*
 * Holds the lens effect settings for a scope (edge distortion, chromatic aberration, vignette,
 * colour tint and vision mode) as read from JSON by Gson, with each field keeping its declared
 * default when its key is absent. `init` must run after deserialization: it clamps every number
 * into range, swaps non-finite numbers back to their defaults, turns the tint text into the packed
 * colour that `getTint` returns and fills in a null vision mode. The getters then only read the
 * cleaned fields.
 */
package com.tacz.guns.client.resource.pojo.display.attachment;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.render.scope.ScopeVisionMode;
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
    private float tintStrength = 0.2F;
    @SerializedName("vision_mode")
    private ScopeVisionMode visionMode = ScopeVisionMode.NORMAL;
    @SerializedName("vision_gain")
    private float visionGain = 3.0F;
    @SerializedName("vision_noise")
    private float visionNoise = 0.025F;

    /**
     * Transient, so Gson neither reads nor writes it; it is derived from `tint` in `init` and
     * keeps the default colour until `init` runs.
     */
    private transient int tintColor = 0x70AEE8;

    public void init() {
        // Each call passes the field's own default as the fallback, so a distortion of 0.5 becomes
        // 0.2 while NaN becomes 0.05.
        this.distortion = clamp(this.distortion, 0.05F, 0.0F, 0.2F);
        this.aberration = clamp(this.aberration, 0.007F, 0.0F, 0.03F);
        this.edgeWidth = clamp(this.edgeWidth, 0.35F, 0.0F, 2.0F);
        this.vignetteStrength = clamp(this.vignetteStrength, 1.0F, 0.0F, 1.0F);
        this.vignetteWidth = clamp(this.vignetteWidth, 0.35F, 0.0F, 2.0F);
        // A tint explicitly set to null falls back to the default colour text, so the conversion
        // always receives a string.
        this.tintColor = ColorHex.colorTextToRbgInt(this.tint != null ? this.tint : "#70AEE8");
        this.tintStrength = clamp(this.tintStrength, 0.2F, 0.0F, 1.0F);
        // Gain has a lower bound of 1 rather than 0, so a configured 0.5 becomes 1.
        this.visionGain = clamp(this.visionGain, 3.0F, 1.0F, 12.0F);
        this.visionNoise = clamp(this.visionNoise, 0.025F, 0.0F, 0.2F);
        if (this.visionMode == null) {
            this.visionMode = ScopeVisionMode.NORMAL;
        }
    }

    /**
     * Non-finite input takes the fallback instead of a bound, so +Infinity gives the default
     * rather than `max`, and NaN, which `Math.min` and `Math.max` would pass through, never
     * survives.
     */
    private static float clamp(float value, float fallback, float min, float max) {
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }

    public float getDistortion() { return this.distortion; }
    public float getAberration() { return this.aberration; }
    public float getEdgeWidth() { return this.edgeWidth; }
    public float getVignetteStrength() { return this.vignetteStrength; }
    public float getVignetteWidth() { return this.vignetteWidth; }
    /**
     * True when the edge band has something to draw (width above zero plus distortion or
     * aberration) or when the vignette is visible; for example, edge width 0 with vignette
     * strength 1 and width 0.35 still returns true.
     */
    public boolean hasEdgeEffects() {
        return (this.edgeWidth > 0F && (this.distortion > 0F || this.aberration > 0F)) ||
                (this.vignetteStrength > 0F && this.vignetteWidth > 0F);
    }
    public int getTint() { return this.tintColor; }
    public float getTintStrength() { return this.tintStrength; }
    public ScopeVisionMode getVisionMode() { return this.visionMode; }
    public float getVisionGain() { return this.visionGain; }
    public float getVisionNoise() { return this.visionNoise; }
}
