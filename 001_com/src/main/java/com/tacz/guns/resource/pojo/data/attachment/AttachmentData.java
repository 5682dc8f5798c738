package com.tacz.guns.resource.pojo.data.attachment;

import com.tacz.guns.api.modifier.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An attachment's data file (data/attachments) or a gun's exclusive attachment entry. The
 * modifiers are read from the same JSON by AttachmentDataManager.initModifiers, by modifier id.
 */
public class AttachmentData {
    private final transient Map<String, JsonProperty<?>> modifiers = new LinkedHashMap<>();

    public Map<String, JsonProperty<?>> getModifier() {
        return modifiers;
    }
}
