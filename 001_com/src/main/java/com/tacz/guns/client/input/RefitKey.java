/*
 * Opens GunRefitScreen from its key (U by default), but only for a local player who is not a
 * spectator and holds a gun in the main hand.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.GunRefitScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Opens the refit screen for the gun in hand (the same key closes it, see GunInputHandler). */
public final class RefitKey {
    public static final KeyMapping REFIT_KEY = new KeyMapping("key.tacz.refit.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U, TaCZKeyCategory.TACZ);

    private RefitKey() {
    }

    public static void onRefitPress() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            // Setting the screen replaces whatever screen is open, so no separate close step is
            // needed first.
            mc.setScreen(new GunRefitScreen());
        }
    }
}
