/*
 * Holds an ammo index file as Gson reads it, with read-only getters for its display id, stack size
 * and sort order.
 */
package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

/**
 * An ammo's index file (index/ammo).
 */
public class AmmoIndexPOJO {
    @SerializedName("display")
    private Identifier display;
    /**
     * Stays 1 when the JSON omits stack_size.
     */
    @SerializedName("stack_size")
    private int stackSize = 1;
    @SerializedName("sort")
    private int sort;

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
