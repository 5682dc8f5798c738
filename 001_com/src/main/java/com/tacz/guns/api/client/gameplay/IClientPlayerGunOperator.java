package com.tacz.guns.api.client.gameplay;

import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.gameplay.LocalPlayerGunOperator;

import net.minecraft.client.player.LocalPlayer;

/**
 * The local player as a gun user on the client: the key actions it starts and the state it
 * predicts before the server answers.
 */
public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return player instanceof IClientPlayerGunOperator operator ? operator : LocalPlayerGunOperator.of(player);
    }

    LocalPlayerDataHolder getDataHolder();

    void shoot();

    void reload();

    void unloadAmmo();

    void inspect();

    void fireSelect();

    void melee();

    void zoom();

    void aim(boolean isAim);

    boolean isAim();

    void crawl(boolean isCrawl);

    boolean isCrawl();

    /** Milliseconds until the held gun may fire again, as the client predicts it. */
    long getClientShootCoolDown();

    float getClientAimingProgress(float partialTicks);
}
