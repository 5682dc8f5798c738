/*
 * Handles a client request to unload the gun held in the main hand. It runs local and synced busy
 * checks, then validates the gun against its common gun index. On success it locks client state,
 * plays the break-out animation and sends the unload message to the server. Each failed check
 * shows the player a message and sends nothing.
 */
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.statemachine.LuaAnimationStateMachine;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessagePlayerUnloadGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class LocalPlayerUnload {
    private final LocalPlayerDataHolder data;
    private final LocalPlayer player;

    public LocalPlayerUnload(LocalPlayerDataHolder data, LocalPlayer player) {
        this.data = data;
        this.player = player;
    }

    /**
     * Checks run in this order: local busy state, held item is an AbstractGunItem, synced operator
     * state, gun index present. Any failure here shows the generic cannot-unload message.
     */
    public void unloadAmmo() {
        if (isLocalIdle()) {
            showCannotUnload();
            return;
        }

        ItemStack mainHandItem = player.m_21205_();
        if (!(mainHandItem.m_41720_() instanceof AbstractGunItem gunItem)) {
            showCannotUnload();
            return;
        }

        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        if (isSyncIdle(operator)) {
            showCannotUnload();
            return;
        }

        ResourceLocation gunId = gunItem.getGunId(mainHandItem);
        CommonGunIndex gunIndex = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        if (gunIndex == null) {
            showCannotUnload();
            return;
        }

        // A gun whose index forbids unloading, or one that draws ammo from the inventory, gets the
        // unsupported message instead of the generic one.
        if (!gunIndex.canUnloadAmmo() || gunItem.useInventoryAmmo(mainHandItem)) {
            player.m_5661_(Component.m_237115_("message.tacz.unload.unsupported"), true);
            return;
        }

        // There is nothing to unload when the magazine is empty and either the bolt is open or no
        // round is chambered. A closed-bolt gun holding only a chambered round still goes ahead.
        if (gunItem.getCurrentAmmoCount(mainHandItem) <= 0 && (gunIndex.getGunData().getBolt() == Bolt.OPEN_BOLT || !gunItem.hasBulletInBarrel(mainHandItem))) {
            player.m_5661_(Component.m_237115_("message.tacz.unload.no_ammo"), true);
            return;
        }

        // Setting the lock makes isLocalIdle return true, so repeated calls are refused until the
        // lock is cleared elsewhere.
        data.lockState();
        data.autoReloadSuppressed = true;
        data.chargeProgress = 0;
        // Only when the gun has a display are sounds stopped and inspect_break_out sent to its
        // state machine, if it has one.
        TimelessAPI.getGunDisplay(mainHandItem).ifPresent(display -> {
            SoundPlayManager.stopPlayGunSound();
            LuaAnimationStateMachine<GunAnimationStateContext> stateMachine = display.getAnimationStateMachine();
            if (stateMachine != null) {
                stateMachine.trigger("inspect_break_out");
            }
        });
        if (Minecraft.m_91087_().f_91072_ != null) {
            Minecraft.m_91087_().f_91072_.m_105297_();
        }
        // The message carries the inventory's f_35977_ value together with the gun id.
        NetworkHandler.CHANNEL.sendToServer(new ClientMessagePlayerUnloadGun(player.m_150109_().f_35977_, gunId));
    }

    private void showCannotUnload() {
        player.m_5661_(Component.m_237115_("message.tacz.unload.cannot"), true);
    }

    /**
     * True, which blocks unloading, while the synced operator is reloading or bolting, has any
     * nonzero shoot, draw or melee cooldown or positive sprint time, or while the client shoot
     * cooldown is positive.
     */
    private boolean isSyncIdle(IGunOperator operator) {
        return operator.getSynReloadState().getStateType().isReloading()
                || operator.getSynIsBolting()
                || operator.getSynShootCoolDown() != 0
                || operator.getSynDrawCoolDown() != 0
                || operator.getSynMeleeCoolDown() != 0
                || operator.getSynSprintTime() > 0
                || IClientPlayerGunOperator.fromLocalPlayer(player).getClientShootCoolDown() > 0;
    }

    /**
     * True, which blocks unloading, when the data holder shows a state lock, charging, bolting, a
     * reload starting, an unrecorded or pending shot, aiming or any aiming progress, or when the
     * player checks m_6084_, m_5833_ or m_20142_ match.
     */
    private boolean isLocalIdle() {
        return !player.m_6084_()
                || player.m_5833_()
                || data.clientStateLock
                || data.isCharging
                || data.isBolting
                || data.clientReloadStarting
                || !data.isShootRecorded
                || data.hasPendingShoot()
                || data.clientIsAiming
                || data.clientAimingProgress > 0
                || player.m_20142_();
    }
}
