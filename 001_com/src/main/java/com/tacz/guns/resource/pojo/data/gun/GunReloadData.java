/*
 * Holds the reload object of gun data: the feed type, magazine when absent, and an infinite flag,
 * false when absent.
 */
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

public class GunReloadData {
    @SerializedName("type")
    private FeedType type = FeedType.MAGAZINE;
    @SerializedName("infinite")
    private boolean infinite = false;

    public FeedType getType() {
        return type;
    }

    public boolean isInfinite() {
        return infinite;
    }
}
