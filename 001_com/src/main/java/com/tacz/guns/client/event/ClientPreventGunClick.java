package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.InputEvent;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * With a gun in hand, the game's own attack click does nothing (the shoot key takes the button), nor
 * does its use click into the air (the aim key takes it); using a block still works.
 */
public final class ClientPreventGunClick {
    private ClientPreventGunClick() {
    }

    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && IGun.mainHandHoldGun(player) && (event.isAttack() || event.isUseItem()
                && !(Minecraft.getInstance().hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK))) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }
}
