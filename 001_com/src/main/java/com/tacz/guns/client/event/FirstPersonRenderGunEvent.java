/*
 * Client handlers for the first-person gun. While the main hand holds a gun, the item-in-hand
 * bobbing event is cancelled. Each shot by the local player stamps the gun clock, starts the shoot
 * animation on the fired stack and notifies the muzzle flash.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.api.client.event.RenderItemInHandBobEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The first-person gun: it sways by its own animation, not the view bobbing, knows its last shot
 * and plays its shoot animation on each.
 */
public final class FirstPersonRenderGunEvent {
    /**
     * -1 until the local player's first shot.
     */
    private static long shootTimestamp = -1L;

    private FirstPersonRenderGunEvent() {
    }

    public static void cancelItemInHandViewBobbing(RenderItemInHandBobEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && IGun.mainHandHoldGun(player)) {
            event.setCanceled(true);
        }
    }

    public static void onGunFirePost(GunFirePostEvent event) {
        // Client-side fire events of this client's player only.
        if (event.getLogicalSide().isClient() && event.getShooter() == Minecraft.getInstance().player) {
            shootTimestamp = GunTime.nowMillis();
            GunDisplayInstance.triggerAnimation(event.getGunItemStack(), "shoot");
            MuzzleFlashRender.onShoot();
        }
    }

    public static void resetTimestamps() {
        // Returns the stamp to its unset value.
        shootTimestamp = -1L;
    }
}
