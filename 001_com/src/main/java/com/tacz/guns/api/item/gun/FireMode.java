package com.tacz.guns.api.item.gun;

import com.google.gson.annotations.SerializedName;

/**
 * How a gun fires; gun packs name the modes in lower case. UNKNOWN is what a stack without a
 * stored mode reads as.
 */
public enum FireMode {
    @SerializedName("auto")
    AUTO,
    @SerializedName("semi")
    SEMI,
    @SerializedName("burst")
    BURST,
    @SerializedName("unknown")
    UNKNOWN
}
