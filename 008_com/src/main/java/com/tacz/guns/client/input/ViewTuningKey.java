/*
 * Registers the view tuning key and a client end-tick listener that opens the view tuning screen
 * on each press while a player exists and the in-game check passes.
 */
package com.tacz.guns.client.input;

import com.tacz.guns.client.gui.ViewTuningScreen;
import com.tacz.guns.util.InputExtraCheck;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

public final class ViewTuningKey {
    public static final KeyMapping KEY = GunInputHandler.VIEW_TUNING_KEY;

    public static void register() {
        KeyMappingHelper.registerKeyMapping(KEY);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Every queued press is consumed, so presses made outside the game are thrown away
            // rather than saved for later.
            while (KEY.consumeClick()) {
                if (client.player != null && InputExtraCheck.isInGame()) {
                    ViewTuningScreen.open(null);
                }
            }
        });
    }

    private ViewTuningKey() {
    }
}
