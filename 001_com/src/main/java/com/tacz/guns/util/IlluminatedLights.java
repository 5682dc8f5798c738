/*
 * Picks the packed light value for lit rendering: full brightness by default, or full block light
 * that keeps the incoming sky light when the config toggle is on and IrisCompat reports a render
 * pack.
 */
package com.tacz.guns.util;

import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.config.client.RenderConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.LightCoordsUtil;

@Environment(EnvType.CLIENT)
public final class IlluminatedLights {

    public static final int FULL_BRIGHT = 15728880;

    private IlluminatedLights() {
    }

    public static int resolve(int baseLight) {
        if (readToggle() && IrisCompat.isUsingRenderPack()) {
            // Sky light sits in bits 20–23 of the packed value.
            int sky = (baseLight >>> 20) & 0xF;
            return LightCoordsUtil.pack(15, sky);
        }
        return FULL_BRIGHT;
    }

    private static boolean readToggle() {
        try {
            return RenderConfig.ILLUMINATED_REAL_SKY.get();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
