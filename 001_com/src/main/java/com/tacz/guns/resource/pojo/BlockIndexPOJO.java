package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

/**
 * A workbench block's index file (index/blocks).
 */
public class BlockIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("display")
    private Identifier display;
    @SerializedName("data")
    private Identifier data;
    @SerializedName("sort")
    private int sort;

    public String getName() {
        return name;
    }

    public Identifier getDisplay() {
        return display;
    }

    public Identifier getData() {
        return data;
    }

    public int getSort() {
        return sort;
    }
}
