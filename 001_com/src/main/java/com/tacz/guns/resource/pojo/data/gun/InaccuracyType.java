package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/**
 * The shooter's stance, each with its own inaccuracy in gun data.
 */
public enum InaccuracyType {
    @SerializedName("stand")
    STAND,
    @SerializedName("move")
    MOVE,
    @SerializedName("sneak")
    SNEAK,
    @SerializedName("lie")
    LIE,
    @SerializedName("aim")
    AIM;

    public boolean isAim() {
        return this == AIM;
    }
}
