/*
 * Runs a melee attack through the local player's gun operator when its key (V by default) is used
 * with a gun in the main hand.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** A melee attack with the gun in hand (its bayonet or stock). */
public final class MeleeKey {
    public static final KeyMapping MELEE_KEY = new KeyMapping("key.tacz.melee.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, TaCZKeyCategory.TACZ);

    private MeleeKey() {
    }

    /**
     * Each call is one attack request; a missing player, spectator mode or a main hand without a
     * gun makes it a no-op.
     */
    public static void doMeleeLogic() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).melee();
        }
    }
}
