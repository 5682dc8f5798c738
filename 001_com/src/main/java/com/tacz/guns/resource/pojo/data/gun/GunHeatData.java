package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/**
 * Heat build-up: the inaccuracy multiplier goes from min_inaccuracy when cold to max_inaccuracy at
 * heat_max.
 */
public class GunHeatData {
    @SerializedName("heat_max")
    private float heatMax = 0f;
    @SerializedName("min_inaccuracy")
    private float minInaccuracy = 1f;
    @SerializedName("max_inaccuracy")
    private float maxInaccuracy = 1f;

    public float getHeatMax() {
        return heatMax;
    }

    public float getMinInaccuracy() {
        return minInaccuracy;
    }

    public float getMaxInaccuracy() {
        return maxInaccuracy;
    }
}
