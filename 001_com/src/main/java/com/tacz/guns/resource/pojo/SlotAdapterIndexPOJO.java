package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * A slot adapter's index file (index/slot_adapters): the slot it fits, and the attachments it lets
 * in, as ids or "#"-prefixed attachment tags.
 */
public class SlotAdapterIndexPOJO {
    @SerializedName("name")
    private String name;
    @SerializedName("display")
    private Identifier display;
    @SerializedName("data")
    private Identifier data;
    @SerializedName("slot")
    private AttachmentType slot;
    @SerializedName("allowed_attachments")
    private List<String> allowedAttachments = new ArrayList<>();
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

    public AttachmentType getSlot() {
        return slot;
    }

    /** An explicit JSON null reads as an empty list. */
    public List<String> getAllowedAttachments() {
        return allowedAttachments == null ? List.of() : allowedAttachments;
    }

    public int getSort() {
        return sort;
    }
}
