package com.tacz.guns.client.renderer.other;

import com.tacz.guns.util.time.GunTime;

/** For a while after the local player is hurt by a gun, the hurt camera tilt is scaled down. */
public final class GunHurtBobTweak {
    static final long TWEAK_MS = 500;
    static final float GUN_HURT_BOB_SCALE = 0.3F;
    private static long hurtTimestamp = -1L;

    private GunHurtBobTweak() {
    }

    public static void markHurt() {
        hurtTimestamp = GunTime.nowMillis();
    }

    /** The factor for the hurt tilt now: reduced while a gun hit is recent, else 1. */
    public static float hurtBobScale() {
        return hurtTimestamp >= 0 && GunTime.isWithin(hurtTimestamp, TWEAK_MS) ? GUN_HURT_BOB_SCALE : 1.0F;
    }

    public static void resetTimestamp() {
        hurtTimestamp = -1L;
    }
}
