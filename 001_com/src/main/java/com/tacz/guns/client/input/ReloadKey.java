package com.tacz.guns.client.input;

import cn.syvenia.tacz.api.event.PlayerTickEvent;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.InputExtraCheck;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/** Reloads the gun in hand on the key, and by itself once the gun is empty. */
public final class ReloadKey {
    public static final KeyMapping RELOAD_KEY = new KeyMapping("key.tacz.reload.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, TaCZKeyCategory.TACZ);

    private ReloadKey() {
    }

    public static void onReloadControllerPress(boolean pressed) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (pressed && player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).reload();
        }
    }

    /**
     * Each tick of the local player: a gun in hand with no round in the magazine or the barrel is
     * reloaded when the player carries ammo for it, unless an unload has suppressed it.
     */
    public static void autoReload(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        if (player != mc.player || !InputExtraCheck.isInGame() || player.isSpectator()) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(mc.player);
        if (gun != null && gun.getCurrentAmmoCount(stack) <= 0 && !gun.hasBulletInBarrel(stack)
                && !operator.getDataHolder().autoReloadSuppressed && operator.getDataHolder().getCachedAmmoCount(stack, gun) > 0) {
            operator.reload();
        }
    }
}
