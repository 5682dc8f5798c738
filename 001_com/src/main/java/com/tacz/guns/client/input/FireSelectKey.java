/*
 * Steps the held gun's fire mode through the local player's gun operator when its key (G by
 * default) is used. Nothing happens when there is no player, in spectator mode, or when the main
 * hand holds no gun.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Switches the gun in hand to its next fire mode. */
public final class FireSelectKey {
    public static final KeyMapping FIRE_SELECT_KEY = new KeyMapping("key.tacz.fire_select.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G, TaCZKeyCategory.TACZ);

    private FireSelectKey() {
    }

    /**
     * Takes no pressed flag, so each call is one fire mode step.
     */
    public static void doFireSelectLogic() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).fireSelect();
        }
    }
}
