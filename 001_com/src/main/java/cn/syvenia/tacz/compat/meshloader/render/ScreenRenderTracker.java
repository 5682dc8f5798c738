/*
 * Keeps a volatile flag saying whether a screen's own extract pass is running. register hooks
 * every screen as it initialises, adding a before-extract listener that sets the flag and an
 * after-extract listener that clears it; isExtractingScreen just reads it.
 */
package cn.syvenia.tacz.compat.meshloader.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

@Environment(EnvType.CLIENT)
public final class ScreenRenderTracker {
    /**
     * Stays false until register has run and some screen has initialised.
     */
    private static volatile boolean extractingScreen;

    private ScreenRenderTracker() {}

    /**
     * True only while a {@link net.minecraft.client.gui.screens.Screen}'s own
     * per-frame render is executing (between its BeforeExtract and AfterExtract).
     */
    public static boolean isExtractingScreen() {
        return extractingScreen;
    }

    public static void register() {
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            ScreenEvents.beforeExtract(screen).register((scr, graphics, mouseX, mouseY, tickProgress) -> extractingScreen = true);
            ScreenEvents.afterExtract(screen).register((scr, graphics, mouseX, mouseY, tickProgress) -> extractingScreen = false);
        });
    }
}
