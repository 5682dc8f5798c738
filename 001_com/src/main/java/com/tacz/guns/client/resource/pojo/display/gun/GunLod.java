/*
 * Holds the low-detail model and texture that a gun's display file gives under lod, as Gson reads
 * it.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A gun's low-detail model and texture, drawn at distance. */
public class GunLod {
    @SerializedName("model")
    private Identifier modelLocation;
    @SerializedName("texture")
    private Identifier modelTexture;

    /**
     * Null when the lod object lacks that key.
     */
    @Nullable
    public Identifier getModelLocation() {
        return modelLocation;
    }

    @Nullable
    public Identifier getModelTexture() {
        return modelTexture;
    }
}
