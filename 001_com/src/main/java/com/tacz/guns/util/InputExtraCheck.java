package com.tacz.guns.util;

import net.minecraft.client.Minecraft;

public final class InputExtraCheck {
    private InputExtraCheck() {
    }

    /** In a world with the game itself in front: a player, no screen or overlay, and the window focused. */
    public static boolean isInGame() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.level != null && mc.screen == null && mc.getOverlay() == null && mc.isWindowActive();
    }
}
