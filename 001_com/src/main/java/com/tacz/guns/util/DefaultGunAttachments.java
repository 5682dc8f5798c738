/*
 * Builds a map from attachment type to a gun's default built-in attachment, read from the gun's
 * built-in attachment options in the common gun index. Types whose option is null or has no
 * default are left out, and an unknown gun id gives an empty map.
 */
package com.tacz.guns.util;

import com.google.common.collect.Maps;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.EnumMap;

import net.minecraft.resources.Identifier;

public final class DefaultGunAttachments {
    private DefaultGunAttachments() {
    }

    public static EnumMap<AttachmentType, Identifier> defaults(Identifier gunId) {
        return TimelessAPI.getCommonGunIndex(gunId).<EnumMap<AttachmentType, Identifier>>map(index -> {
            EnumMap<AttachmentType, Identifier> defaults = Maps.newEnumMap(AttachmentType.class);
            index.getGunData().getBuiltInAttachmentOptions().forEach((type, builtInAttachment) -> {
                if (builtInAttachment == null) {
                    return;
                }
                Identifier defaultAttachment = builtInAttachment.getDefaultAttachment();
                if (defaultAttachment != null) {
                    defaults.put(type, defaultAttachment);
                }
            });
            return defaults;
        }).orElseGet(() -> Maps.newEnumMap(AttachmentType.class));
    }
}
