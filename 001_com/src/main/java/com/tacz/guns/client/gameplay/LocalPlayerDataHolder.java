package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.item.IGun;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The local player's gun state as the client predicts it between server syncs.
 */
public class LocalPlayerDataHolder {
    /** When a gun key or button was last pressed (GunTime millis); -1 after a reset. */
    public static long clientClickButtonTimestamp = -1;
    /** How long a locked state waits for the server before it frees itself. */
    static final long STATE_LOCK_MS = 150;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tacz-client-actions");
        thread.setDaemon(true);
        return thread;
    });

    public final ShotEnvelope hudShotEnvelope = new ShotEnvelope();
    public boolean autoReloadSuppressed;
    public boolean clientStateLock;
    public boolean isCharging;
    public float chargeProgress;
    public boolean isBolting;
    public boolean clientReloadStarting;
    /** False from a shot's request until the server's answer is seen. */
    public boolean isShootRecorded = true;
    public boolean clientIsAiming;
    public float clientAimingProgress;
    public boolean clientIsCrawl;
    /** The zoom key's presses; the fitted scope shows its zoom level of this number, modulo its levels. */
    public int clientZoomLevel;
    public long clientShootTimestamp = -1;

    private final LocalPlayer player;
    private final Executor client;
    private final ClientActionTasks shots = new ClientActionTasks();
    private final ClientActionTasks locks = new ClientActionTasks();
    private ItemStack cachedAmmoStack = ItemStack.EMPTY;
    private long cachedAmmoTick = Long.MIN_VALUE;
    private int cachedAmmoCount;

    public LocalPlayerDataHolder(LocalPlayer player, Executor client) {
        this.player = player;
        this.client = client;
    }

    /** Holds the client's gun state until the server answers (or the lock times out). */
    public void lockState() {
        clientStateLock = true;
        locks.start(TIMER, client, STATE_LOCK_MS, STATE_LOCK_MS, () -> clientStateLock = false);
    }

    /** Repeats a shot step (a burst) until it returns false. */
    void scheduleShots(long delay, long period, BooleanSupplier step) {
        shots.start(TIMER, client, delay, period, step);
    }

    public boolean hasPendingShoot() {
        return shots.pending();
    }

    public void cancelPendingActions() {
        shots.cancelAll();
        locks.cancelAll();
        clientStateLock = false;
    }

    /** The ammo the player carries for the gun, worked out once per game tick and per stack. */
    public int getCachedAmmoCount(ItemStack stack, IGun iGun) {
        long tick = player.level().getGameTime();
        if (tick != cachedAmmoTick || stack != cachedAmmoStack) {
            cachedAmmoTick = tick;
            cachedAmmoStack = stack;
            cachedAmmoCount = ClientAmmoCount.get(player, stack, iGun);
        }
        return cachedAmmoCount;
    }
}
