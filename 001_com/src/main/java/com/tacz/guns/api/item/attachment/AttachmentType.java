package com.tacz.guns.api.item.attachment;

import com.google.gson.annotations.SerializedName;

/**
 * The slot an attachment fits. Gun packs name the types in lower case; NONE marks an item that is
 * no attachment.
 */
public enum AttachmentType {
    @SerializedName("scope")
    SCOPE,
    @SerializedName("muzzle")
    MUZZLE,
    @SerializedName("stock")
    STOCK,
    @SerializedName("grip")
    GRIP,
    @SerializedName("laser")
    LASER,
    @SerializedName("extended_mag")
    EXTENDED_MAG,
    @SerializedName("none")
    NONE
}
