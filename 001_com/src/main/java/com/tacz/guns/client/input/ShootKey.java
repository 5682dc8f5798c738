package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.util.InputExtraCheck;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/**
 * Fires the gun in hand on each press of the key (left mouse button): one round, or a burst, a
 * press; an automatic gun fires on while the key is held, at the rate its own cooldown sets.
 */
public final class ShootKey {
    public static final KeyMapping SHOOT_KEY = new KeyMapping("key.tacz.shoot.desc", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, TaCZKeyCategory.TACZ);

    private ShootKey() {
    }

    /**
     * Runs at both ends of each client tick. At the start the presses of the last tick are taken,
     * so a click shorter than a tick still fires; at either end a held key fires an automatic gun.
     */
    public static void autoShoot(Minecraft mc, boolean tickEnd) {
        boolean clicked = false;
        while (!tickEnd && SHOOT_KEY.consumeClick()) {
            clicked = true;
        }
        LocalPlayer player = mc.player;
        if (player != null && (clicked || SHOOT_KEY.isDown() && IGun.getMainHandFireMode(player) == FireMode.AUTO) && !player.isSpectator()
                && InputExtraCheck.isInGame() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        }
    }
}
