package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.client.event.ClientHitMark;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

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

    /** The HUD layer: the kill count, in red below and right of the crosshair, while kills are shown. */
    public static void render(GuiGraphicsExtractor gui, DeltaTracker deltaTracker) {
        int amount = getKillAmount(ClientHitMark.KILL_SHOW_MS);
        if (amount > 0 && !Minecraft.getInstance().options.hideGui) {
            gui.text(Minecraft.getInstance().font, "x" + amount, gui.guiWidth() / 2 + 10, gui.guiHeight() / 2 + 10, 0xFFFF3030, true);
        }
    }

    /** Forgets the last kill, as stamps of an old {@link GunTime} epoch mean nothing. */
    public static void resetTimestamp() {
        killTimestamp = -1L;
        killAmount = 0;
    }
}
