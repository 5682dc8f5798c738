/*
 * Hooks the client packet handlers for explosions and particle events. After vanilla handling
 * returns, it hands each explosion packet to SurfaceLights.explosion and each particle packet to
 * SurfaceLights.stun.
 */
package com.tacz.guns.mixin.client;

import com.tacz.guns.client.render.light.SurfaceLights;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reacts to any explosion on the client, mods included. */
@Mixin(ClientPacketListener.class)
abstract class DetonationLightMixin {

    /**
     * Injected at RETURN, so vanilla has fully handled the packet before the light is added.
     */
    @Inject(method = "handleExplosion", at = @At("RETURN"))
    private void tacz$blastLight(ClientboundExplodePacket packet, CallbackInfo ci) {
        SurfaceLights.explosion(packet);
    }

    @Inject(method = "handleParticleEvent", at = @At("RETURN"))
    private void tacz$stunLight(ClientboundLevelParticlesPacket packet, CallbackInfo ci) {
        SurfaceLights.stun(packet);
    }
}
