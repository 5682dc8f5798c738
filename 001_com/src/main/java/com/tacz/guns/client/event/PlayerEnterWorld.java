/*
 * Resets the local player's gun operator on login: its pending shots and state locks are
 * cancelled, aim and crawl are switched off, and the shared click timestamp goes back to -1.
 */
package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.PlayerEvent;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** When this client's player enters the world, its gun state starts clean: no pending action, aim or crawl. */
public final class PlayerEnterWorld {
    private PlayerEnterWorld() {
    }

    public static void onPlayerEnterWorld(PlayerEvent.PlayerLoggedInEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only an event whose entity has the local player's scoreboard name counts, and nothing
        // happens without a local player.
        if (player == null || !event.getEntity().getScoreboardName().equals(player.getScoreboardName())) {
            return;
        }
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        operator.getDataHolder().cancelPendingActions();
        operator.aim(false);
        operator.crawl(false);
        LocalPlayerDataHolder.clientClickButtonTimestamp = -1;
    }
}
