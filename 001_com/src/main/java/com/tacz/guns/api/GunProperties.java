/*
 * Declares the gun properties that attachments can modify, each registered by name in ALL when the
 * class initialises.
 */
package com.tacz.guns.api;

import com.google.common.reflect.TypeToken;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilPushData;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gun properties attachments can modify, by name; GunProperty.of adds each to ALL.
 */
public final class GunProperties {
    /**
     * ALL must be declared above the properties. Static fields initialise in source order, so it
     * would still be null when GunProperty.of adds each property.
     */
    public static final Map<String, GunProperty<?>> ALL = new ConcurrentHashMap<>();

    public static final GunProperty<Float> AMMO_SPEED = GunProperty.of("ammo_speed", Float.class);
    /**
     * An anonymous TypeToken subclass captures the full generic map type, which a Class literal
     * cannot express.
     */
    public static final GunProperty<Map<InaccuracyType, Float>> INACCURACY = GunProperty.of("inaccuracy", new TypeToken<>() {
    });
    public static final GunProperty<GunRecoilPushData> RECOIL_PUSH = GunProperty.of("recoil_push", GunRecoilPushData.class);

    private GunProperties() {
    }
}
