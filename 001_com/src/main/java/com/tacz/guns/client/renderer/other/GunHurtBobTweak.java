/*
 * Keeps one shared hurt time, taken from GunTime.nowMillis by markHurt.
 */
package com.tacz.guns.client.renderer.other;

import com.tacz.guns.util.time.GunTime;

public final class GunHurtBobTweak {
    /**
     * -1 means no hurt is recorded, and resetTimestamp puts it back to -1.
     */
    private static long hurtTimestamp = -1L;

    private GunHurtBobTweak() {
    }

    public static void markHurt() {
        hurtTimestamp = GunTime.nowMillis();
    }

    public static void resetTimestamp() {
        hurtTimestamp = -1L;
    }
}
