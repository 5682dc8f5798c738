/*
 * Clears a client session's gun state when the client logs out. It closes the scope lens renderer.
 * If a local player still exists, it cancels that player's pending shoot futures and its ammo
 * count cache. It then resets the GunTime epoch, sets the click timestamp to -1 and calls the
 * timestamp reset of each listed overlay, renderer and particle manager. The class is a static
 * holder with a private constructor and is never instantiated.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.gui.overlay.GunHudOverlay;
import com.tacz.guns.client.gui.overlay.KillAmountOverlay;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.particle.MuzzleParticleManager;
import com.tacz.guns.client.particle.ThirdPersonMuzzleParticleManager;
import com.tacz.guns.client.renderer.other.GunHurtBobTweak;
import com.tacz.guns.client.renderer.scope.ScopeLensRenderer;
import com.tacz.guns.client.resource.pojo.display.gun.RangefinderManager;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public final class ClientGunTimeResetEvent {
    private ClientGunTimeResetEvent() {
    }

    /**
     * LOWEST priority makes this handler run after handlers of the same event with higher
     * priority, so they still see the old state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ScopeLensRenderer.close();

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The player may already be null at logout. In that case only the per-player cleanup is
        // skipped, and every static reset below still runs.
        if (player != null) {
            var dataHolder = IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder();
            dataHolder.cancelShootFutures();
            dataHolder.resetAmmoCountCache();
        }
        GunTime.resetEpoch();
        // Set directly on the static field, unlike the other resets, which go through methods.
        LocalPlayerDataHolder.clientClickButtonTimestamp = -1L;
        RefitTransform.resetTimestamps();
        RenderCrosshairEvent.resetTimestamps();
        KillAmountOverlay.resetTimestamp();
        ClientHitMark.resetTimestamp();
        GunHudOverlay.resetTimestamp();
        FirstPersonRenderGunEvent.resetTimestamps();
        CameraSetupEvent.resetTimestamp();
        MuzzleFlashRender.resetTimestamps();
        MuzzleParticleManager.resetMuzzleLight();
        ThirdPersonMuzzleParticleManager.resetTimestamps();
        RangefinderManager.resetTimestamps();
        GunHurtBobTweak.resetTimestamp();
    }
}
