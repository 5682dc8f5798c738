package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/**
 * How a gun is reloaded. FUEL guns burn their load, so unloading returns no ammo items.
 */
public enum FeedType {
    @SerializedName("magazine")
    MAGAZINE,
    @SerializedName("manual")
    MANUAL,
    @SerializedName("fuel")
    FUEL,
    /** No magazine: each shot takes a round straight from the shooter's inventory. */
    @SerializedName("inventory")
    INVENTORY
}
