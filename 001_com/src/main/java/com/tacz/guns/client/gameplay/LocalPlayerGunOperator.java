/*
 * Keeps one operator for the current local player, and each action reads or writes the predicted
 * state in its LocalPlayerDataHolder. A shot passes several gates first, and a burst becomes a
 * repeating task on that holder that ends when a step returns false. Each fired round stamps
 * clientShootTimestamp, and getClientShootCoolDown measures the gun's shoot interval from that
 * stamp. Aim, zoom and crawl are kept in the holder, where other client code reads them.
 */
package com.tacz.guns.client.gameplay;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.network.message.ClientMessagePlayerAim;
import com.tacz.guns.network.message.ClientMessagePlayerFireSelect;
import com.tacz.guns.network.message.ClientMessagePlayerMelee;
import com.tacz.guns.network.message.ClientMessagePlayerReloadGun;
import com.tacz.guns.network.message.ClientMessagePlayerShoot;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.util.time.GunTime;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The local player's gun actions: each checks the client's view first, updates the predicted
 * state and sends the request to the server.
 */
public final class LocalPlayerGunOperator implements IClientPlayerGunOperator {
    /** A burst fires this many rounds, one a shoot interval apart. */
    static final int BURST_COUNT = 3;
    /**
     * Weak keys let a replaced LocalPlayer that nothing else holds drop out of the map, and of()
     * keeps at most one entry.
     */
    private static final Map<LocalPlayer, LocalPlayerGunOperator> OPERATORS = new WeakHashMap<>();
    private final LocalPlayer player;
    private final LocalPlayerDataHolder data;
    private final LocalPlayerUnload unload;

    private LocalPlayerGunOperator(LocalPlayer player) {
        this.player = player;
        // The data holder gets the client's execute method as the executor for its scheduled
        // actions.
        this.data = new LocalPlayerDataHolder(player, Minecraft.getInstance()::execute);
        this.unload = new LocalPlayerUnload(data, player);
    }

    public static synchronized LocalPlayerGunOperator of(LocalPlayer player) {
        // An unknown player clears the map first, so a new LocalPlayer gets a fresh operator and
        // data holder, and the old player's entry is dropped.
        if (!OPERATORS.containsKey(player)) {
            OPERATORS.clear();
        }
        return OPERATORS.computeIfAbsent(player, LocalPlayerGunOperator::new);
    }

    @Override
    public LocalPlayerDataHolder getDataHolder() {
        return data;
    }

    @Override
    public void shoot() {
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        // A trigger pull is ignored when there is no gun, a state lock is waiting on the server, a
        // burst is still running, the client's own shot cooldown runs, or the synced draw cooldown
        // runs.
        if (gun == null || data.clientStateLock || data.hasPendingShoot() || getClientShootCoolDown() > 0
                || IGunOperator.fromLivingEntity(player).getSynDrawCoolDown() > 0) {
            return;
        }
        if (gun.getFireMode(stack) == FireMode.BURST) {
            long interval = shootInterval(stack, gun);
            int[] left = {BURST_COUNT};
            // The step fires before it counts down, and && skips the count after a failed shot.
            // With BURST_COUNT 3 the steps go: shot, 2 left, true; shot, 1 left, true; shot, 0
            // left, false, so the task stops.
            data.scheduleShots(0, interval, () -> fireOnce() && --left[0] > 0);
        } else {
            fireOnce();
        }
    }

    /** One shot if the held gun has a round; false when it could not fire. */
    private boolean fireOnce() {
        // The stack is read again on each call, because burst steps run later and the held item
        // may have changed in between.
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        if (!hasRound(stack, gun)) {
            SoundPlayManager.playDryFireSound(player, stack);
            return false;
        }
        // This stamp starts the client cooldown that getClientShootCoolDown measures.
        data.clientShootTimestamp = GunTime.nowMillis();
        ClientPlayNetworking.send(new ClientMessagePlayerShoot(player.getXRot(), player.getYRot()));
        // Recoil is applied locally at once, and a gun with no common index gets none.
        TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                .ifPresent(index -> IGunOperator.recoilPush(player, index.getGunData(), data.clientIsCrawl));
        // The server tells other clients of the shot; the shooter's own client posts it here.
        GunFirePostEvent.EVENT.invoker().post(new GunFirePostEvent(player, stack, LogicalSide.CLIENT));
        return true;
    }

    private boolean hasRound(ItemStack stack, IGun gun) {
        // Inventory-ammo guns count the carried ammo. Otherwise, when no ammo check is needed, the
        // gun always fires. Failing both, the magazine must hold a round, or a non-open bolt may
        // fire the round in the barrel. A missing index counts as an open bolt.
        if (gun.useInventoryAmmo(stack)) {
            return ClientAmmoCount.get(player, stack, gun) > 0;
        }
        if (!IGunOperator.fromLivingEntity(player).needCheckAmmo()) {
            return true;
        }
        Bolt bolt = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(index -> index.getGunData().getBolt()).orElse(Bolt.OPEN_BOLT);
        return gun.getCurrentAmmoCount(stack) > 0 || (bolt != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(stack));
    }

    private static long shootInterval(ItemStack stack, IGun gun) {
        // The result is in milliseconds, as it is compared with GunTime millis. It is 0 when the
        // gun has no common index, which turns the cooldown off.
        return TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(CommonGunIndex::getGunData)
                .map(gunData -> gunData.getShootInterval()).orElse(0L);
    }

    @Override
    public void reload() {
        if (data.clientStateLock || data.clientReloadStarting) {
            return;
        }
        // A manual reload clears the suppression of automatic reloads.
        data.autoReloadSuppressed = false;
        GunDisplayInstance.triggerAnimation(player.getMainHandItem(), "reload");
        ClientPlayNetworking.send(new ClientMessagePlayerReloadGun());
    }

    @Override
    public void unloadAmmo() {
        unload.unloadAmmo();
    }

    @Override
    public void inspect() {
        GunDisplayInstance.triggerAnimation(player.getMainHandItem(), "inspect");
        SoundPlayManager.playActionSound(player, player.getMainHandItem(), SoundPlayManager.INSPECT);
    }

    @Override
    public void fireSelect() {
        ClientPlayNetworking.send(new ClientMessagePlayerFireSelect());
    }

    @Override
    public void melee() {
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        if (operator.getSynMeleeCoolDown() > 0) {
            return;
        }
        // The melee runs locally before the server is asked, and the synced melee cooldown above
        // guards repeats.
        operator.melee();
        ClientPlayNetworking.send(new ClientMessagePlayerMelee());
        GunDisplayInstance.triggerAnimation(player.getMainHandItem(), "melee");
    }

    @Override
    public void zoom() {
        data.clientZoomLevel++;
        GunDisplayInstance.triggerAnimation(player.getMainHandItem(), "zoom");
    }

    @Override
    public void aim(boolean isAim) {
        // The client flag is set first, so isAim answers at once, before any server reply.
        data.clientIsAiming = isAim;
        IGunOperator.fromLivingEntity(player).aim(isAim);
        ClientPlayNetworking.send(new ClientMessagePlayerAim(isAim));
    }

    @Override
    public boolean isAim() {
        return data.clientIsAiming;
    }

    @Override
    public void crawl(boolean isCrawl) {
        // Crawl is only stored on the client and sends no message. Its value feeds the recoil in
        // fireOnce.
        data.clientIsCrawl = isCrawl;
    }

    @Override
    public boolean isCrawl() {
        return data.clientIsCrawl;
    }

    @Override
    public long getClientShootCoolDown() {
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || data.clientShootTimestamp < 0) {
            return 0;
        }
        // A shot at 1000 ms with a 150 ms interval gives max(0, 1000 + 150 - 1100) = 50 at 1100
        // ms, and 0 from 1150 ms on.
        return Math.max(0, data.clientShootTimestamp + shootInterval(stack, gun) - GunTime.nowMillis());
    }

    @Override
    public float getClientAimingProgress(float partialTicks) {
        // The progress comes from the synced operator and partialTicks is not used. The holder
        // keeps the last value read.
        data.clientAimingProgress = IGunOperator.fromLivingEntity(player).getSynAimingProgress();
        return data.clientAimingProgress;
    }
}
