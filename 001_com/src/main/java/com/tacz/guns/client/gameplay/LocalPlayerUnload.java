/*
 * Handles the local player's request to unload the gun in the main hand by checking on the client
 * whether an unload can start, then asking the server to perform it. unloadAmmo runs a chain of
 * guards covering server support for the message, local client state, the held item, server-synced
 * operator state, the gun's index data and its ammo. It shows an overlay message and stops at the
 * first guard that fails. Only when all guards pass does it write to the shared data holder,
 * interrupt gun sound and animation, and send the selected slot and gun id to the server.
 */
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.statemachine.LuaAnimationStateMachine;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.network.message.ClientMessagePlayerUnloadGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class LocalPlayerUnload {
    private final LocalPlayerDataHolder data;
    private final LocalPlayer player;

    public LocalPlayerUnload(LocalPlayerDataHolder data, LocalPlayer player) {
        this.data = data;
        this.player = player;
    }

    public void unloadAmmo() {
        // canSend is false when the server has not registered this payload type, so the player
        // gets the unsupported message instead of a request the server could not receive.
        if (!ClientPlayNetworking.canSend(ClientMessagePlayerUnloadGun.TYPE)) {
            this.player.sendOverlayMessage(Component.translatable("message.tacz.unload.unsupported"));
            return;
        }
        // Local flags are checked first, since they need no item, operator or index lookup.
        if (this.isLocallyBlocked()) {
            this.showCannotUnload();
            return;
        }
        ItemStack stack = this.player.getMainHandItem();
        if (!(stack.getItem() instanceof AbstractGunItem gunItem)) {
            this.showCannotUnload();
            return;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(this.player);
        if (this.isSyncBlocked(operator)) {
            this.showCannotUnload();
            return;
        }
        Identifier gunId = gunItem.getGunId(stack);
        // A gun id with no common index cannot be checked for unload support, so the request is
        // refused.
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        if (index == null) {
            this.showCannotUnload();
            return;
        }
        // A gun whose index forbids unloading, or one that draws ammo from the inventory, gets the
        // unsupported message rather than the generic refusal.
        if (!index.canUnloadAmmo() || (gunItem.useInventoryAmmo(stack))) {
            this.player.sendOverlayMessage(Component.translatable("message.tacz.unload.unsupported"));
            return;
        }
        // An empty magazine still allows an unload when a closed-bolt gun has a round in the
        // barrel; an open-bolt gun never counts a chambered round. For example, a magazine of 0
        // with a closed bolt and a bullet in the barrel passes this check.
        if (gunItem.getCurrentAmmoCount(stack) <= 0
                && (index.getGunData().getBolt() == Bolt.OPEN_BOLT || !gunItem.hasBulletInBarrel(stack))) {
            this.player.sendOverlayMessage(Component.translatable("message.tacz.unload.no_ammo"));
            return;
        }
        // Marks the shared data holder as locked, suppresses auto reload and resets charge
        // progress to 0 before the request goes out.
        this.data.lockState();
        this.data.autoReloadSuppressed = true;
        this.data.chargeProgress = 0;

        // Stops any playing gun sound and sends the inspect_break_out trigger to the display's
        // animation state machine, if it has one.
        TimelessAPI.getGunDisplay(stack).ifPresent(display -> {
            SoundPlayManager.stopPlayGunSound();
            LuaAnimationStateMachine<GunAnimationStateContext> stateMachine = display.getAnimationStateMachine();
            if (stateMachine != null) {
                stateMachine.trigger("inspect_break_out");
            }
        });
        // Sends any pending hotbar selection first, so the slot index in the message matches the
        // slot the server has.
        if (Minecraft.getInstance().gameMode != null) {
            Minecraft.getInstance().gameMode.ensureHasSentCarriedItem();
        }
        ClientPlayNetworking.send(new ClientMessagePlayerUnloadGun(this.player.getInventory().getSelectedSlot(), gunId));
    }

    private void showCannotUnload() {
        this.player.sendOverlayMessage(Component.translatable("message.tacz.unload.cannot"));
    }

    private boolean isSyncBlocked(IGunOperator operator) {
        // Any one active action or timer blocks the unload. The shoot, draw and melee cooldowns
        // must be exactly 0, while sprint time and the client-side shoot cooldown block only when
        // positive.
        return operator.getSynReloadState().getStateType().isReloading()
                || operator.getSynIsBolting()
                || operator.getSynShootCoolDown() != 0
                || operator.getSynDrawCoolDown() != 0
                || operator.getSynMeleeCoolDown() != 0
                || operator.getSynSprintTime() > 0
                || IClientPlayerGunOperator.fromLocalPlayer(this.player).getClientShootCoolDown() > 0;
    }

    private boolean isLocallyBlocked() {
        // isShootRecorded is negated, so the unload waits until the last shot is recorded. Aiming
        // blocks both while aiming is on and while aim progress is still above 0.
        return !this.player.isAlive()
                || this.player.isSpectator()
                || this.data.clientStateLock
                || this.data.isCharging
                || this.data.isBolting
                || this.data.clientReloadStarting
                || !this.data.isShootRecorded
                || this.data.hasPendingShoot()
                || this.data.clientIsAiming
                || this.data.clientAimingProgress > 0
                || this.player.isSprinting();
    }
}
