package com.tacz.guns.client.sound;

import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.pojo.display.SoundData;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The gun sounds the client plays, each the gun display's sound of that name ({@code sounds} in the
 * display file), with its volume and pitch. Shots, dry fire, putting away and other shooters'
 * reloads play once; the local player's action sound (reload, unload, inspect, draw) plays one at a
 * time: a new one, putting the gun away, or an interrupted action stops it.
 */
public final class SoundPlayManager {
    public static final String SHOOT = "shoot";
    public static final String DRY_FIRE = "dry_fire";
    public static final String RELOAD = "reload";
    public static final String UNLOAD = "unload";
    public static final String INSPECT = "inspect";
    public static final String DRAW = "draw";
    public static final String PUT_AWAY = "put_away";
    private static SoundInstance gunSound;

    private SoundPlayManager() {
    }

    /** The unload sound of the gun's display, at the player. */
    public static void playUnloadSound(Player player, Identifier gunId, Identifier gunDisplayId) {
        play(player, gunDisplayId, UNLOAD, true);
    }

    /** A shot on the client side (the local player's or a tracked shooter's): the shot sound at the shooter. */
    public static void onGunFire(GunFirePostEvent event) {
        if (event.getLogicalSide().isClient()) {
            playSound(event.getShooter(), event.getGunItemStack(), SHOOT);
        }
    }

    /** A finished reload on the client side: the local player's reload action sound, or a tracked shooter's once. */
    public static void onGunFinishReload(GunFinishReloadEvent event) {
        if (event.getLogicalSide().isClient()) {
            ItemStack gun = event.getGunItemStack();
            if (event.getShooter() == Minecraft.getInstance().player) {
                playActionSound(event.getShooter(), gun, RELOAD);
            } else {
                playSound(event.getShooter(), gun, RELOAD);
            }
        }
    }

    /** The held item changed: the old gun's put-away sound, then the new gun's draw sound. */
    public static void playDrawSound(Player player, ItemStack oldStack, ItemStack newStack) {
        playSound(player, oldStack, PUT_AWAY);
        playActionSound(player, newStack, DRAW);
    }

    /** An empty gun's trigger: the dry fire sound, unless an action sound or the last click still plays. */
    public static void playDryFireSound(Player player, ItemStack gun) {
        if (gunSound == null || !Minecraft.getInstance().getSoundManager().isActive(gunSound)) {
            playActionSound(player, gun, DRY_FIRE);
        }
    }

    /** The gun's sound of that name at the local player, as the one action sound. */
    public static void playActionSound(LivingEntity entity, ItemStack gun, String name) {
        play(entity, gun, name, true);
    }

    /** The gun's sound of that name at the entity, played once. */
    public static void playSound(LivingEntity entity, ItemStack gun, String name) {
        play(entity, gun, name, false);
    }

    private static void play(LivingEntity entity, ItemStack gun, String name, boolean action) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun != null) {
            play(entity, iGun.getGunDisplayId(gun), name, action);
        }
    }

    public static void stopPlayGunSound() {
        if (gunSound != null) {
            Minecraft.getInstance().getSoundManager().stop(gunSound);
            gunSound = null;
        }
    }

    /** A finished action sound is forgotten; one still playing stops once no gun is in hand. */
    public static void onClientTick(Minecraft client) {
        if (gunSound == null) {
            return;
        }
        if (!client.getSoundManager().isActive(gunSound)) {
            gunSound = null;
        } else if (client.player == null || !IGun.mainHandHoldGun(client.player)) {
            stopPlayGunSound();
        }
    }

    /** A display without that sound plays nothing (an action sound then still stops the last one). */
    private static void play(LivingEntity entity, Identifier gunDisplayId, String name, boolean action) {
        if (action) {
            stopPlayGunSound();
        }
        SoundData sound = getSound(gunDisplayId, name);
        if (sound == null) {
            return;
        }
        SoundInstance instance = new SimpleSoundInstance(new SoundEvent(sound.getSound()), SoundSource.PLAYERS,
                sound.resolveVolume(entity.getRandom(), 1.0F), sound.resolvePitch(entity.getRandom(), 1.0F), entity.getRandom(),
                entity.getX(), entity.getY(), entity.getZ());
        if (action) {
            gunSound = instance;
        }
        Minecraft.getInstance().getSoundManager().play(instance);
    }

    @Nullable
    private static SoundData getSound(Identifier gunDisplayId, String name) {
        GunDisplayInstance display = ClientIndexManager.getGunDisplay(gunDisplayId);
        Map<String, SoundData> sounds = display == null ? null : display.getDisplay().getSounds();
        return sounds == null ? null : sounds.get(name);
    }
}
