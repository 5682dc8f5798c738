package com.tacz.guns.resource.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

/**
 * Loads attachment data from "data/attachments", then reads each registered modifier whose id is a
 * key of the raw JSON.
 */
public class AttachmentDataManager extends CommonDataManager<AttachmentData> {
    public AttachmentDataManager() {
        super(DataType.ATTACHMENT_DATA, AttachmentData.class, CommonAssetsManager.GSON, "data/attachments", "AttachmentDataLoader");
    }

    @Override
    protected AttachmentData parseJson(JsonElement element) {
        AttachmentData data = getGson().fromJson(element, getDataClass());
        initModifiers(data, element, getGson());
        return data;
    }

    /**
     * Each modifier reads the whole JSON text and picks its own key. Does nothing for null data or
     * a non-object element.
     */
    public static void initModifiers(AttachmentData data, JsonElement element, Gson gson) {
        if (data == null || !element.isJsonObject()) {
            return;
        }
        String json = gson.toJson(element);
        AttachmentPropertyManager.getModifiers().forEach((id, modifier) -> {
            if (element.getAsJsonObject().has(id)) {
                JsonProperty<?> property = modifier.readJson(json);
                property.initComponents();
                data.getModifier().put(id, property);
            }
        });
    }
}
