package com.tacz.guns.client.event;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The game replaces the local player on respawn and dimension change: the old player's pending
 * gun actions are dropped and the new one starts without aim or crawl.
 */
public final class RefreshClonePlayerDataEvent {
    private static LocalPlayer lastPlayer;

    private RefreshClonePlayerDataEvent() {
    }

    public static void onClientTick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == lastPlayer) {
            return;
        }
        if (lastPlayer != null) {
            IClientPlayerGunOperator.fromLocalPlayer(lastPlayer).getDataHolder().cancelPendingActions();
            if (player != null) {
                IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
                operator.aim(false);
                operator.crawl(false);
            }
        }
        lastPlayer = player;
    }
}
