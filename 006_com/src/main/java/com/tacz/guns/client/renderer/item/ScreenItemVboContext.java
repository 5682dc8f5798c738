/*
 * Counts nested screen renders: each Pre event raises the depth and each Post lowers it, so
 * isActive is true between them.
 */
package com.tacz.guns.client.renderer.item;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tracks whether a screen is currently being rendered. */
@Mod.EventBusSubscriber(modid = "tacz", value = Dist.CLIENT)
public final class ScreenItemVboContext {
    private static int depth;

    private ScreenItemVboContext() {
    }

    public static boolean isActive() {
        return depth > 0;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void beforeScreen(ScreenEvent.Render.Pre event) {
        // Runs first and also for cancelled events, so the count rises whenever a screen render
        // starts.
        depth++;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterScreen(ScreenEvent.Render.Post event) {
        // Keeps depth from going below zero when a Post has no matching Pre.
        if (depth > 0) {
            depth--;
        }
    }
}
