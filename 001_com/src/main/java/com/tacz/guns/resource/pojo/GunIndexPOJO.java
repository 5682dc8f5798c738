package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A gun's index file (index/guns): its name, display, data file, type and sort order.
 */
public class GunIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("display")
    private Identifier display;
    @SerializedName("data")
    private Identifier data;
    @SerializedName("type")
    private String type;
    @SerializedName("sort")
    private int sort;
    /** The gun's script, if it has one. */
    @SerializedName("script")
    @Nullable
    private Identifier script;
    /** Written by the server into the synced copy (GunIndexManager). */
    @SerializedName("has_unload_ammo_script")
    private boolean hasUnloadAmmoScript;

    public String getName() {
        return name;
    }

    public Identifier getDisplay() {
        return display;
    }

    public Identifier getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    @Nullable
    public Identifier getScript() {
        return script;
    }

    public boolean hasUnloadAmmoScript() {
        return hasUnloadAmmoScript;
    }
}
