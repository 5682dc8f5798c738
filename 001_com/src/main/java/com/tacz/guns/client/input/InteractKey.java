package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

/** Uses the block looked at while a gun is in hand, whose use key aims instead. */
public final class InteractKey {
    public static final KeyMapping INTERACT_KEY = new KeyMapping("key.tacz.interact.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O, TaCZKeyCategory.TACZ);

    private InteractKey() {
    }

    /** With {@code anyItem} false, only with a gun in hand. */
    public static void doInteractLogic(boolean anyItem) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator() || !anyItem && !IGun.mainHandHoldGun(player)) {
            return;
        }
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            mc.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit);
        }
    }
}
