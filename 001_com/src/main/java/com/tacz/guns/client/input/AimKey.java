package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.InputExtraCheck;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Aims down the sights while the key (right mouse button) is held with a gun in hand. */
public final class AimKey {
    public static final KeyMapping AIM_KEY = new KeyMapping("key.tacz.aim.desc", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, TaCZKeyCategory.TACZ);

    private AimKey() {
    }

    /** Press starts aiming, release stops it; a press without a gun in hand does nothing. */
    public static void onAimControllerPress(boolean pressed) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.isSpectator() || pressed && !IGun.mainHandHoldGun(player)) {
            return;
        }
        IClientPlayerGunOperator.fromLocalPlayer(player).aim(pressed);
    }

    /** While the key is held in game with a gun, aiming goes on (e.g. after a screen was closed over a held key). */
    public static void onAimHoldingPreInput(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player != null && AIM_KEY.isDown() && InputExtraCheck.isInGame() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
            if (!operator.isAim()) {
                operator.aim(true);
            }
        }
    }

    /** Aiming stops once no gun is in hand any more. */
    public static void cancelAim(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player != null && !IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
            if (operator.isAim()) {
                operator.aim(false);
            }
        }
    }
}
