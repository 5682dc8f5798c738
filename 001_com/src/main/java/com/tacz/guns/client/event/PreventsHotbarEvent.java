/*
 * Cancels hotbar rendering while the gun smith table or gun refit screen is open by setting the
 * shared flag. Other screens leave the flag untouched, so a cancellation set by another listener
 * is kept.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.client.gui.GunSmithTableScreen;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

@Environment(EnvType.CLIENT)
public class PreventsHotbarEvent {
    public static void onRenderHotbarEvent(AtomicBoolean cancelled) {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen instanceof GunSmithTableScreen) {
            // 工作台界面不显示物品栏
            cancelled.set(true);
        } else if (screen instanceof GunRefitScreen) {
            // 枪械改装界面不显示物品栏
            cancelled.set(true);
        }
    }
}
