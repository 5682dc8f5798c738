package com.tacz.guns.client.input;

import com.tacz.guns.client.gui.ViewTuningScreen;
import com.tacz.guns.util.InputExtraCheck;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@SuppressWarnings("removal")
public final class ViewTuningKey {
    public static final class_304 KEY = new class_304(
            "key.tacz.view_tuning.desc",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            TaCZKeyCategory.TACZ);

    public static void register() {
        KeyBindingHelper.registerKeyBinding(KEY);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Every press queued this tick is consumed, so presses made outside the game are
            // discarded instead of opening the screen later.
            while (KEY.method_1436()) {
                if (client.field_1724 != null && InputExtraCheck.isInGame()) {
                    ViewTuningScreen.open(null);
                }
            }
        });
    }

    private ViewTuningKey() {
    }
}
