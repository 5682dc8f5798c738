package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.Identifier;

/**
 * An attachment's index file (index/attachments). A hidden attachment is left out of listings; a
 * builtin one exists only as a gun's built-in option.
 */
public class AttachmentIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("display")
    private Identifier display;
    @SerializedName("data")
    private Identifier data;
    @SerializedName("type")
    private AttachmentType type;
    @SerializedName("sort")
    private int sort;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("builtin")
    private boolean builtinAttachment;

    public String getName() {
        return name;
    }

    public Identifier getDisplay() {
        return display;
    }

    public Identifier getData() {
        return data;
    }

    public AttachmentType getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBuiltinAttachment() {
        return builtinAttachment;
    }
}
