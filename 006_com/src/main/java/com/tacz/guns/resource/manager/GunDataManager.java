/*
 * Loads gun data JSON from the data/guns path through the shared data manager base. After Gson has
 * built each GunData, a second pass runs over the raw exclusive_attachments object, so that each
 * exclusive attachment's modifiers are initialized from its own JSON. That pass needs both the
 * parsed object and the raw element, so parseJson hands both over.
 */
package com.tacz.guns.resource.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.Identifier;

public class GunDataManager extends CommonDataManager<GunData> {
    private static final String EXCLUSIVE_ATTACHMENTS = "exclusive_attachments";

    public GunDataManager() {
        super(DataType.GUN_DATA, GunData.class, CommonAssetsManager.GSON, "data/guns", "GunDataLoader");
    }

    @Override
    protected GunData parseJson(JsonElement element) {
        GunData data = getGson().fromJson(element, getDataClass());
        initExclusiveAttachmentModifiers(data, element);
        return data;
    }

    public static void initExclusiveAttachmentModifiers(GunData data, JsonElement element) {
        // Returns without change when parsing produced no data or the element is not a JSON
        // object. Gun data without an exclusive_attachments object is also left as Gson built it.
        if (data == null || !element.isJsonObject()) {
            return;
        }
        JsonElement exclusiveElement = element.getAsJsonObject().get(EXCLUSIVE_ATTACHMENTS);
        if (exclusiveElement == null || !exclusiveElement.isJsonObject()) {
            return;
        }
        JsonObject exclusiveAttachments = exclusiveElement.getAsJsonObject();
        exclusiveAttachments.entrySet().forEach(entry -> {
            // A key that is not a valid identifier, or that has no entry in the parsed exclusive
            // attachment map, is skipped without error.
            Identifier attachmentId = Identifier.tryParse(entry.getKey());
            if (attachmentId == null) {
                return;
            }
            AttachmentData attachmentData = data.getExclusiveAttachments().get(attachmentId);
            if (attachmentData == null) {
                return;
            }
            AttachmentDataManager.initModifiers(attachmentData, entry.getValue(), CommonAssetsManager.GSON);
        });
    }
}
