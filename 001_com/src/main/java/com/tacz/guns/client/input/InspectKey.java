/*
 * Starts the inspect action of the gun in the main hand when its key (H by default) goes down. The
 * local player's gun operator does the work.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Inspects the gun in hand. */
public final class InspectKey {
    public static final KeyMapping INSPECT_KEY = new KeyMapping("key.tacz.inspect.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H, TaCZKeyCategory.TACZ);

    private InspectKey() {
    }

    public static void onInspectControllerPress(boolean pressed) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only a press acts; a release, a missing player, spectator mode or a main hand without a
        // gun all do nothing.
        if (pressed && player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).inspect();
        }
    }
}
