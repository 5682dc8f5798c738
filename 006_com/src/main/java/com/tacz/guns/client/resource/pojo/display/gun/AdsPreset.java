/*
 * Top-level ADS preset holding an optional path and an optional FOV block. Unlike AdsFov, its
 * getters return the fields unfiltered, nulls included.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class AdsPreset {
    @SerializedName("ads_path")
    @Nullable
    private AdsPath path;
    @SerializedName("ads_fov")
    @Nullable
    private AdsFov fov;

    @Nullable
    public AdsPath getPath() {
        return path;
    }

    @Nullable
    public AdsFov getFov() {
        return fov;
    }
}
