package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/**
 * What one fire mode adds to the gun's inaccuracy, aiming and otherwise.
 */
public class GunFireModeAdjustData {
    @SerializedName("aim_inaccuracy")
    private float aimInaccuracy = 0f;
    @SerializedName("other_inaccuracy")
    private float otherInaccuracy = 0f;

    public float getAimInaccuracy() {
        return aimInaccuracy;
    }

    public float getOtherInaccuracy() {
        return otherInaccuracy;
    }
}
