package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * An ammo's index file (index/ammo).
 */
public class AmmoIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("tooltip")
    @Nullable
    private String tooltip;
    @SerializedName("display")
    private Identifier display;
    @SerializedName("stack_size")
    private int stackSize = 1;
    @SerializedName("sort")
    private int sort;

    public String getName() {
        return name;
    }

    @Nullable
    public String getTooltip() {
        return tooltip;
    }

    public Identifier getDisplay() {
        return display;
    }

    public int getStackSize() {
        return stackSize;
    }

    public int getSort() {
        return sort;
    }
}
