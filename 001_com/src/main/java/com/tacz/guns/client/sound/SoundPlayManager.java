package com.tacz.guns.client.sound;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The gun action sounds the client plays (unload, ...). One action sound plays at a time: a new one,
 * putting the gun away, or an interrupted action stops it.
 */
public final class SoundPlayManager {
    private static SoundInstance gunSound;

    private SoundPlayManager() {
    }

    /** The gun's unload sound, {@code <gun namespace>:<gun path>_unload}, at the player. */
    public static void playUnloadSound(Player player, Identifier gunId, Identifier gunDisplayId) {
        playGunSound(player, Identifier.fromNamespaceAndPath(gunId.getNamespace(), gunId.getPath() + "_unload"));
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

    private static void playGunSound(Player player, Identifier soundId) {
        stopPlayGunSound();
        gunSound = new SimpleSoundInstance(new SoundEvent(soundId), SoundSource.PLAYERS, 1.0F, 1.0F, player.getRandom(),
                player.getX(), player.getY(), player.getZ());
        Minecraft.getInstance().getSoundManager().play(gunSound);
    }
}
