/*
 * Moves the contents of an ammo box into an ammo storage block entity, writes the box's remaining
 * count back, and tells the player how much was moved. Every path returns CONSUME, so the
 * interaction counts as handled even when nothing moves.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AmmoStorageInteractionHelper {
    private AmmoStorageInteractionHelper() {
    }

    public static InteractionResult unloadAmmoBox(AmmoStorageBlockEntity storage, ItemStack boxStack, IAmmoBox ammoBox, Player player) {
        // Creative boxes are never unloaded.
        if (ammoBox.isAllTypeCreative(boxStack) || ammoBox.isCreative(boxStack)) {
            return InteractionResult.CONSUME;
        }
        Identifier ammoId = ammoBox.getAmmoId(boxStack);
        int count = ammoBox.getAmmoCount(boxStack);
        if (ammoId.equals(DefaultAssets.EMPTY_AMMO_ID) || count <= 0) {
            return InteractionResult.CONSUME;
        }
        ItemStack ammoStack = AmmoStorageHelper.createAmmoStack(ammoId, count);
        // Example: a box holding 100 rounds where the storage accepts 64 keeps 36; when it accepts
        // all 100, the box count drops to 0 and its id is reset to the empty ammo id below,
        // marking the box as empty.
        int inserted = storage.insertAmmo(ammoStack, false);
        if (inserted <= 0) {
            return InteractionResult.CONSUME;
        }
        // Only the amount actually inserted is taken from the box, and the message reports that
        // amount rather than the box's original count.
        int remaining = count - inserted;
        ammoBox.setAmmoCount(boxStack, remaining);
        if (remaining <= 0) {
            ammoBox.setAmmoId(boxStack, DefaultAssets.EMPTY_AMMO_ID);
        }
        player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.unloaded", ammoStack.getHoverName(), inserted));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BUNDLE_REMOVE_ONE, SoundSource.PLAYERS, 0.8F, 1.0F);
        return InteractionResult.CONSUME;
    }
}
