package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/** Text drawn on a gun model node, and the rangefinder readout it may carry. */
public class TextShow {
    @SerializedName("text")
    private String text = "";
    @SerializedName("rangefinder")
    @Nullable
    private Rangefinder rangefinder;

    public String getText() {
        return text;
    }

    @Nullable
    public Rangefinder getRangefinder() {
        return rangefinder;
    }
}
