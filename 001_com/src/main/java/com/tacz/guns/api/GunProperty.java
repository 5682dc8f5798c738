/*
 * Pairs a property name with its value class as a typed key, and each factory registers the new
 * record in the shared GunProperties.ALL map under its name before returning it.
 */
package com.tacz.guns.api;

import com.google.common.reflect.TypeToken;

import net.minecraft.util.Util;

/**
 * 枪械属性，用于对 KV 进行泛型封装。
 * @param name key
 * @param type 类型
 * @see GunProperties
 */
public record GunProperty<T>(String name, Class<T> type) {
    public static <T> GunProperty<T> of(String name, Class<T> type) {
        return Util.make(new GunProperty<>(name, type), (property) -> GunProperties.ALL.put(name, property));
    }

    public static <T> GunProperty<T> of(String name, TypeToken<T> type) {
        // The TypeToken only supplies its raw class, so generic parameters are lost and the result
        // is cast back to GunProperty<T> unchecked.
        return (GunProperty) Util.make(new GunProperty<>(name, type.getRawType()), (property) -> GunProperties.ALL.put(name, property));
    }
}
