/*
 * Steps the scope zoom of the held gun through the local player's gun operator when its key (B by
 * default) is used.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Steps the zoom of the scope on the gun in hand. */
public final class ZoomKey {
    public static final KeyMapping ZOOM_KEY = new KeyMapping("key.tacz.zoom.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B, TaCZKeyCategory.TACZ);

    private ZoomKey() {
    }

    /**
     * A missing player, spectator mode or a main hand without a gun makes the call do nothing;
     * with no pressed flag, each call is one zoom step.
     */
    public static void doZoomLogic() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).zoom();
        }
    }
}
