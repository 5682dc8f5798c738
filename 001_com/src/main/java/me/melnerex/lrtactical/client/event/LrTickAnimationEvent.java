package me.melnerex.lrtactical.client.event;

import net.minecraft.client.Minecraft;

/**
 * The first-person melee swing animation. It runs on wall-clock time and is advanced at both ends of
 * each client tick and on every rendered frame, so it is smooth between ticks.
 */
public final class LrTickAnimationEvent {
    private static final long SWING_NANOS = 300_000_000L;
    private static long swingStart = -1L;

    private LrTickAnimationEvent() {
    }

    public static void startSwing() {
        swingStart = System.nanoTime();
    }

    public static void tickAnimation(Minecraft client) {
        if (swingStart < 0L) {
            return;
        }
        float progress = (System.nanoTime() - swingStart) / (float) SWING_NANOS;
        if (progress >= 1.0F || client.player == null) {
            reset();
        }
    }

    /** Drops a running swing. */
    public static void reset() {
        swingStart = -1L;
    }

    public static boolean isSwinging() {
        return swingStart >= 0L;
    }
}
