/*
 * Configures a rangefinder readout and an optional impact prediction marker from JSON. Each getter
 * checks its stored value and substitutes a default or a cap, and `format` turns a measured
 * distance into zero-padded text whose width matches the capped maximum distance.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.util.ColorHex;

public final class Rangefinder {
    /**
     * Returned by `format` for a distance that is non-finite, negative or beyond the maximum.
     */
    public static final String MISS = "---";

    @SerializedName("max_distance")
    private float maxDistance = 512.0F;
    @SerializedName("refresh_tick")
    private int refreshTick = 2;
    @SerializedName("show_impact_prediction")
    private boolean showImpactPrediction;
    @SerializedName("impact_prediction_color")
    private String impactColor = "#FFFFFF";
    @SerializedName("impact_prediction_scale")
    private float impactScale = 1.0F;

    public boolean showsImpact() {
        return this.showImpactPrediction;
    }

    public int getImpactColor() {
        String rgb = this.impactColor == null ? "" : this.impactColor.trim();
        // Six characters with no leading hash get one added, so "FF0000" is read as "#FF0000"; the
        // alpha byte is then forced to fully opaque.
        return 0xff000000 | ColorHex.colorTextToRbgInt(rgb.length() == 6 ? "#" + rgb : rgb);
    }

    public float getImpactScale() {
        return Float.isFinite(this.impactScale) && this.impactScale > 0 ? Math.min(32.0F, this.impactScale) : 1.0F;
    }

    public float getMaxDistance() {
        // A negative or non-finite maximum falls back to 512, and anything larger is capped at
        // 1024.
        if (!Float.isFinite(this.maxDistance) || this.maxDistance < 0) return 512.0F;
        return Math.min(this.maxDistance, 1024.0F);
    }
    public int getRefreshTick() { return this.refreshTick > 0 ? this.refreshTick : 2; }

    public String format(double blocks) {
        float limit = getMaxDistance();
        if (!Double.isFinite(blocks) || blocks < 0 || blocks > limit) return MISS;
        String value = Long.toString(Math.round(blocks));
        // The padding width is the digit count of the rounded limit: with a limit of 512 the width
        // is 3, so 7.4 becomes "007" and 511.6 rounds to "512".
        int width = Integer.toString(Math.round(limit)).length();
        return "0".repeat(Math.max(0, width - value.length())) + value;
    }
}
