package com.tacz.guns.api.modifier;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * One gun property that attachments can change. T is the value an attachment's JSON gives, K the
 * value cached for the gun.
 */
public interface IAttachmentModifier<T, K> {
    /** The JSON key of the modifier in attachment data, and the key of its cached value. */
    String getId();

    /** Reads the modifier from the whole attachment data JSON. */
    JsonProperty<T> readJson(String json);

    /** The gun's own value, before any attachment. */
    CacheValue<K> initCache(ItemStack gunItem, GunData gunData);

    /** Applies the installed attachments' values, in attachment order, to the cache. */
    void eval(List<T> modifiedValues, CacheValue<K> cache);
}
