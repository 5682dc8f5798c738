/*
 * Keeps the client-side GunTime clock in step with the game: every tick it mirrors the pause
 * state, and on logout it resets GunTime's epoch and clears the per-world timestamps and visual
 * state kept by several renderers and overlays. Pending gun actions are cancelled first and the
 * epoch is reset before the timestamp resets, so no value recorded against the old clock survives
 * into the next world.
 */
package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.ClientPlayerNetworkEvent;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.gui.overlay.KillAmountOverlay;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.model.papi.RangefinderReadout;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.renderer.other.GunHurtBobTweak;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ClientGunTimeLifecycle {

    private ClientGunTimeLifecycle() {
    }

    /** 游戏暂停时同步暂停 {@link GunTime}。 */
    public static void tick(Minecraft client) {
        // The clock is paused only while a level is loaded and the game reports itself paused;
        // with no level (title screen) it keeps running even if isPaused is true.
        GunTime.setPaused(client.level != null && client.isPaused());
    }

    /** 退出世界时清理客户端状态，并重置所有基于 {@link GunTime} 的时间戳。 */
    public static void onPlayerLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        LocalPlayer player = event.getPlayer();
        // Without a player nothing is cleared at all, including the epoch and timestamp resets
        // below.
        if (player == null) {
            return;
        }
        RangefinderReadout.clear();
        IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder().cancelPendingActions();
        GunTime.resetEpoch();
        // -1 marks that no click has been recorded yet.
        LocalPlayerDataHolder.clientClickButtonTimestamp = -1;
        RefitTransform.resetTimestamps();
        RenderCrosshairEvent.resetTimestamps();
        KillAmountOverlay.resetTimestamp();
        ClientHitMark.resetTimestamp();
        FirstPersonRenderGunEvent.resetTimestamps();
        CameraSetupEvent.resetTimestamp();
        MuzzleFlashRender.resetTimestamps();
        NativeMuzzleEffects.clear();
        GunHurtBobTweak.resetTimestamp();
    }
}
