package me.melnerex.lrtactical.client.input;

import cn.syvenia.tacz.api.event.InputEvent;

import me.melnerex.lrtactical.client.event.LrTickAnimationEvent;
import me.melnerex.lrtactical.event.MeleeAttackHandler;
import me.melnerex.lrtactical.network.message.ClientMessageMeleeSwing;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.EntityHitResult;

import org.lwjgl.glfw.GLFW;

/**
 * A press of the attack button with a tactical melee weapon swings it. Aimed at an entity, the
 * vanilla attack carries the hit (MeleeAttackHandler on the server); aimed at none, the swing is
 * sent so that the weapon's own reach can still find one.
 */
public final class MeleeAttackKeys {
    private MeleeAttackKeys() {
    }

    public static void onMousePress(InputEvent.MouseButton.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (event.getAction() != GLFW.GLFW_PRESS || client.player == null || client.screen != null
                || !client.options.keyAttack.key().equals(com.mojang.blaze3d.platform.InputConstants.Type.MOUSE.getOrCreate(event.getButton()))
                || MeleeAttackHandler.getMelee(client.player.getMainHandItem(), CommonAssetsManager.synced()) == null) {
            return;
        }
        LrTickAnimationEvent.startSwing();
        if (!(client.hitResult instanceof EntityHitResult) && ClientPlayNetworking.canSend(ClientMessageMeleeSwing.TYPE)) {
            ClientPlayNetworking.send(new ClientMessageMeleeSwing());
        }
    }
}
