package com.tacz.guns.client.animation.screen;

import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * How far the view has moved into the refit view: it opens while the refit screen is shown and
 * closes after, over {@link #OPENING_MS} of the gun clock, advanced on every rendered frame.
 */
public final class RefitTransform {
    static final long OPENING_MS = 250;
    private static float openingProgress;
    private static long lastTimestamp = -1L;

    private RefitTransform() {
    }

    public static void tickInterpolation(Minecraft client) {
        long now = GunTime.nowMillis();
        float step = lastTimestamp < 0 ? 0 : (now - lastTimestamp) / (float) OPENING_MS;
        lastTimestamp = now;
        boolean open = client.screen instanceof GunRefitScreen;
        openingProgress = Mth.clamp(openingProgress + (open ? step : -step), 0.0F, 1.0F);
    }

    public static float getOpeningProgress() {
        return openingProgress;
    }

    /** Stamps of an old gun clock epoch mean nothing: the view starts closed again. */
    public static void resetTimestamps() {
        lastTimestamp = -1L;
        openingProgress = 0;
    }
}
