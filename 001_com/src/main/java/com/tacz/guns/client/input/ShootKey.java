package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.InputExtraCheck;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Fires the gun in hand while the key (left mouse button) is held; the gun's own cooldown sets the rate. */
public final class ShootKey {
    public static final KeyMapping SHOOT_KEY = new KeyMapping("key.tacz.shoot.desc", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, TaCZKeyCategory.TACZ);

    private ShootKey() {
    }

    /**
     * Runs at both ends of each client tick. At the start the presses of the last tick are taken,
     * so a click shorter than a tick still fires; at either end a held key fires.
     */
    public static void autoShoot(Minecraft mc, boolean tickEnd) {
        boolean clicked = false;
        while (!tickEnd && SHOOT_KEY.consumeClick()) {
            clicked = true;
        }
        LocalPlayer player = mc.player;
        if ((clicked || SHOOT_KEY.isDown()) && player != null && !player.isSpectator()
                && InputExtraCheck.isInGame() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        }
    }
}
