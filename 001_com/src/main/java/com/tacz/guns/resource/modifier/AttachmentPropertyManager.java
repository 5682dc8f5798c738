/*
 * Keeps a registry of attachment modifiers and a per-entity cache of evaluated gun properties; the
 * recoil push modifier is registered when the class loads. postChangeEvent rebuilds an entity's
 * cache from its gun stack. getCacheProperty reads that cache back, and it is null when nothing
 * was computed or the gun was unknown.
 */
package com.tacz.guns.resource.modifier;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.modifier.IAttachmentModifier;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.custom.RecoilPushModifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The attachment modifiers by id, and each gun user's property cache for the gun it holds.
 */
public final class AttachmentPropertyManager {
    /**
     * Insertion-ordered, so modifiers are evaluated in registration order; registering an id twice
     * replaces the earlier modifier but keeps its first position.
     */
    private static final Map<String, IAttachmentModifier<?, ?>> MODIFIERS = new LinkedHashMap<>();
    /**
     * Weak keys let an entity's cache go once nothing else holds the entity; the synchronized
     * wrapper covers single calls, not iteration.
     */
    private static final Map<LivingEntity, AttachmentCacheProperty> CACHES = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        registerModifier(new RecoilPushModifier());
    }

    private AttachmentPropertyManager() {
    }

    public static void registerModifier(IAttachmentModifier<?, ?> modifier) {
        MODIFIERS.put(modifier.getId(), modifier);
    }

    public static Map<String, IAttachmentModifier<?, ?>> getModifiers() {
        return Collections.unmodifiableMap(MODIFIERS);
    }

    /**
     * The gun's attachments changed: recomputes the entity's property cache for it. A stack that is
     * no known gun clears the cache.
     */
    public static void postChangeEvent(LivingEntity entity, ItemStack gunItem) {
        IGun iGun = IGun.getIGunOrNull(gunItem);
        CommonGunIndex index = iGun == null ? null : TimelessAPI.getCommonGunIndex(iGun.getGunId(gunItem)).orElse(null);
        if (index == null) {
            CACHES.remove(entity);
            return;
        }
        AttachmentCacheProperty cache = new AttachmentCacheProperty();
        cache.eval(gunItem, index.getGunData());
        CACHES.put(entity, cache);
    }

    @Nullable
    public static AttachmentCacheProperty getCacheProperty(LivingEntity entity) {
        return CACHES.get(entity);
    }
}
