package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.util.time.GunTime;

/** The kill counter shown for a while after kills made with a gun; its time stamp is on the {@link GunTime} clock. */
public final class KillAmountOverlay {
    private static long killTimestamp = -1L;
    private static int killAmount;

    private KillAmountOverlay() {
    }

    /** A kill: counted on while the previous one is still shown, otherwise counting starts again at 1. */
    public static void markKill(long showMs) {
        killAmount = GunTime.isWithin(killTimestamp, showMs) ? killAmount + 1 : 1;
        killTimestamp = GunTime.nowMillis();
    }

    public static int getKillAmount(long showMs) {
        return GunTime.isWithin(killTimestamp, showMs) ? killAmount : 0;
    }

    /** Forgets the last kill, as stamps of an old {@link GunTime} epoch mean nothing. */
    public static void resetTimestamp() {
        killTimestamp = -1L;
        killAmount = 0;
    }
}
