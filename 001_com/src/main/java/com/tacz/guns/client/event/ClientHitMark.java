/*
 * Records on the client when the local player's gun hurts or kills an entity, then draws crosshair
 * markers for a short time after. Both events stamp the gun clock. render compares those stamps
 * with HIT_MARKER_MS on each frame, and a kill also starts the kill-count overlay for
 * KILL_SHOW_MS. resetTimestamp returns the stamps to -1 and clears the head-shot flag.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.client.gui.overlay.KillAmountOverlay;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The hit and kill markers around the crosshair after the local player's gun hurts or kills. */
public final class ClientHitMark {
    /**
     * A marker shows for 300 ms of the gun clock after the last hit.
     */
    static final long HIT_MARKER_MS = 300;
    public static final long KILL_SHOW_MS = 3000;
    private static long hitTimestamp = -1L;
    private static long killTimestamp = -1L;
    /**
     * Head-shot flag of the latest hit or kill; it picks the marker colour.
     */
    private static boolean headShot;

    private ClientHitMark() {
    }

    public static void onEntityHurt(EntityHurtByGunEvent.Post event) {
        // Client-side events only, and only those whose attacker is this client's player.
        if (event.getLogicalSide().isClient() && event.getAttacker() != null
                && event.getAttacker() == Minecraft.getInstance().player) {
            hitTimestamp = GunTime.nowMillis();
            headShot = event.isHeadShot();
        }
    }

    public static void onEntityKill(EntityKillByGunEvent event) {
        if (event.getLogicalSide().isClient() && event.getAttacker() != null
                && event.getAttacker() == Minecraft.getInstance().player) {
            // A kill restamps the hit too, so the marker shows even without a separate hurt event.
            hitTimestamp = killTimestamp = GunTime.nowMillis();
            headShot = event.isHeadShot();
            KillAmountOverlay.markKill(KILL_SHOW_MS);
        }
    }

    /**
     * Four short strokes at the crosshair's corners while a hit shows: red after a kill, yellow for
     * a head shot, white otherwise.
     */
    public static void render(GuiGraphicsExtractor gui, int cx, int cy) {
        // A stamp of -1 means no hit yet.
        if (hitTimestamp < 0 || !GunTime.isWithin(hitTimestamp, HIT_MARKER_MS)) {
            return;
        }
        // A kill inside the window wins over a head shot: red, then yellow, then white.
        int color = GunTime.isWithin(killTimestamp, HIT_MARKER_MS) ? 0xFFFF3030 : headShot ? 0xFFFFD030 : 0xFFFFFFFF;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                // Example with the crosshair at (100, 100) and sx = sy = 1: x = y = 104, so the
                // fill spans 104 to 108 on both axes. For sx = -1, x = 96 and min/max fill 93 to
                // 97.
                int x = cx + sx * 4;
                int y = cy + sy * 4;
                gui.fill(Math.min(x, x + sx * 3), Math.min(y, y + sy * 3), Math.max(x, x + sx * 3) + 1, Math.max(y, y + sy * 3) + 1, color);
            }
        }
    }

    public static void resetTimestamp() {
        // -1 is the unset stamp that render checks first.
        hitTimestamp = -1L;
        killTimestamp = -1L;
        headShot = false;
    }
}
