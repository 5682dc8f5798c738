package com.tacz.guns.client.event;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.client.renderer.other.GunHurtBobTweak;

import net.minecraft.client.Minecraft;

/** The local player hurt by a gun: the hurt camera tilt is tweaked for a gun hit. */
public final class PlayerHurtByGunEvent {
    private PlayerHurtByGunEvent() {
    }

    public static void onPlayerHurtByGun(EntityHurtByGunEvent.Post event) {
        if (event.getLogicalSide().isClient() && event.getHurtEntity() != null
                && event.getHurtEntity() == Minecraft.getInstance().player) {
            GunHurtBobTweak.markHurt();
        }
    }
}
