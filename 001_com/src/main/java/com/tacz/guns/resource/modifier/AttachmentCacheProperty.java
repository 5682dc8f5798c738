/*
 * Holds one evaluation of all registered attachment modifiers for a gun stack. eval first gathers
 * the attachment data installed on the gun, at most one per slot. It then asks each modifier for
 * its starting value from the gun and folds in the matching properties of those attachments. The
 * results land in a map keyed by modifier id, which getCache reads back by the property's name,
 * and each eval replaces everything the previous one stored.
 */
package com.tacz.guns.resource.modifier;

import com.tacz.guns.api.GunProperty;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.api.modifier.IAttachmentModifier;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A gun's properties with its installed attachments applied, by modifier id.
 */
public class AttachmentCacheProperty {
    /**
     * Keyed by modifier id; the value type is whatever that modifier's cache holds, which is why
     * reads are unchecked casts.
     */
    private final Map<String, Object> cache = new HashMap<>();

    /**
     * Recomputes every registered modifier: the gun's own value, then the values of the installed
     * attachments in AttachmentType order. An exclusive attachment entry of the gun is used before
     * the attachment's own data.
     */
    public void eval(ItemStack gunItem, GunData gunData) {
        cache.clear();
        IGun iGun = IGun.getIGunOrNull(gunItem);
        List<AttachmentData> attachments = new ArrayList<>();
        if (iGun != null) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type == AttachmentType.NONE) {
                    continue;
                }
                Identifier id = iGun.getAttachmentId(gunItem, type);
                // An id the gun lists as exclusive wins even when a shared attachment index has
                // the same id.
                AttachmentData data = gunData.getExclusiveAttachments().get(id);
                if (data == null) {
                    data = TimelessAPI.getCommonAttachmentIndex(id).map(CommonAttachmentIndex::getData).orElse(null);
                }
                // An id matching neither source adds nothing, so the list can be shorter than the
                // number of slots.
                if (data != null) {
                    attachments.add(data);
                }
            }
        }
        AttachmentPropertyManager.getModifiers().values().forEach(modifier -> evalModifier(modifier, gunItem, gunData, attachments));
    }

    @SuppressWarnings("unchecked")
    private <T, K> void evalModifier(IAttachmentModifier<T, K> modifier, ItemStack gunItem, GunData gunData, List<AttachmentData> attachments) {
        CacheValue<K> value = modifier.initCache(gunItem, gunData);
        List<T> modified = new ArrayList<>();
        for (AttachmentData data : attachments) {
            JsonProperty<?> property = data.getModifier().get(modifier.getId());
            if (property != null) {
                // Attachments without this modifier's key are skipped; the rest keep slot order.
                modified.add((T) property.getValue());
            }
        }
        modifier.eval(modified, value);
        cache.put(modifier.getId(), value.getValue());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getCache(GunProperty<T> property) {
        return (T) cache.get(property.name());
    }

    /** The cached value, or the default when there is none. */
    public <T> T getCacheOrDefault(GunProperty<T> property, T defaultValue) {
        T value = getCache(property);
        return value == null ? defaultValue : value;
    }
}
