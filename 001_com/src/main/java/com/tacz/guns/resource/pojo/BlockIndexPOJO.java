package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

/**
 * A workbench block's index file (index/blocks).
 */
public class BlockIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("data")
    private Identifier data;
    /** The block (and its item) that stands for this workbench; the gun smith table when absent. */
    @SerializedName("id")
    private Identifier id;

    public String getName() {
        return name;
    }

    public Identifier getData() {
        return data;
    }

    public Identifier getId() {
        return id;
    }
}
