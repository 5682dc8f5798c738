package com.tacz.guns.client.event;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.renderer.crosshair.GunCrosshair;
import com.tacz.guns.client.tuning.TuningProfiles;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

/**
 * The gun crosshair and hit markers on the HUD. Each frame decides whether the gun crosshair shows:
 * in first person with a gun in hand, until aiming has gone on for a moment.
 */
public final class RenderCrosshairEvent {
    /** How long the crosshair stays after aiming starts (ms). */
    static final long AIM_HIDE_MS = 100;
    private static long aimStartTimestamp = -1L;
    private static boolean showGunCrosshair;

    private RenderCrosshairEvent() {
    }

    public static void onRenderTick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || !IGun.mainHandHoldGun(player) || client.options.getCameraType() != CameraType.FIRST_PERSON) {
            showGunCrosshair = false;
            aimStartTimestamp = -1L;
            return;
        }
        if (IClientPlayerGunOperator.fromLocalPlayer(player).isAim()) {
            if (aimStartTimestamp < 0) {
                aimStartTimestamp = GunTime.nowMillis();
            }
        } else {
            aimStartTimestamp = -1L;
        }
        showGunCrosshair = aimStartTimestamp < 0 || GunTime.isWithin(aimStartTimestamp, AIM_HIDE_MS);
    }

    /** The HUD layer: the gun crosshair at the screen's centre, then the hit marker. */
    public static void render(GuiGraphicsExtractor gui, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) {
            return;
        }
        int cx = gui.guiWidth() / 2;
        int cy = gui.guiHeight() / 2;
        if (showGunCrosshair) {
            GunCrosshair.draw(gui, cx, cy, TuningProfiles.forStack(client.player.getMainHandItem()));
        }
        ClientHitMark.render(gui, cx, cy);
    }

    public static void resetTimestamps() {
        aimStartTimestamp = -1L;
    }
}
