/*
 * Brackets ClientPacketListener.handleRespawn: the start of the call stores the current local
 * player in a field, and the end passes that player, the new one, the game mode and the network
 * connection to ClientHooks.firePlayerRespawn.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.util.forge.ClientHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts the local player made anew on respawn, with the one it replaces, to ClientPlayerNetworkEvent.CLONE. */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    /**
     * Set at the head of handleRespawn and read at its tail; it is not cleared afterwards, so it
     * keeps the old player until the next respawn.
     */
    @Unique
    private LocalPlayer tacz$oldPlayer;

    @Inject(method = "handleRespawn", at = @At("HEAD"))
    private void tacz$keepOldPlayer(ClientboundRespawnPacket packet, CallbackInfo ci) {
        // Must be read at HEAD, since by the tail Minecraft.player refers to the newly created
        // player.
        tacz$oldPlayer = Minecraft.getInstance().player;
    }

    @Inject(method = "handleRespawn", at = @At("TAIL"))
    private void tacz$postRespawn(ClientboundRespawnPacket packet, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // At TAIL client.player is already the new player.
        ClientHooks.firePlayerRespawn(client.gameMode, tacz$oldPlayer, client.player, ((ClientPacketListener) (Object) this).getConnection());
    }
}
