/*
 * Computes the ammo figure the client shows for a gun, never above MAX_DISPLAY_COUNT. getCached
 * reads the value kept in the local player's data holder. get works it out fresh from the
 * operator, any dummy ammo and the inventory.
 */
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class ClientAmmoCount {
    /**
     * Upper bound on every value get returns; reaching it also ends the inventory scan early.
     */
    public static final int MAX_DISPLAY_COUNT = 9999;

    private ClientAmmoCount() {
    }

    public static int getCached(LocalPlayer player, ItemStack gunItem, IGun iGun) {
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        return operator.getDataHolder().getCachedAmmoCount(gunItem, iGun);
    }

    /**
     * Returns the cap when the operator needs no ammo check, the clamped dummy amount when the gun
     * uses dummy ammo, and otherwise the matching ammo summed over all inventory slots.
     */
    public static int get(LocalPlayer player, ItemStack gunItem, IGun iGun) {
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        if (!operator.needCheckAmmo()) {
            return MAX_DISPLAY_COUNT;
        }

        if (iGun.useDummyAmmo(gunItem)) {
            int dummyAmmoAmount = iGun.getDummyAmmoAmount(gunItem);
            // Clamps to 0..9999, so a dummy amount of -5 shows 0 and 12000 shows 9999.
            return Math.max(0, Math.min(dummyAmmoAmount, MAX_DISPLAY_COUNT));
        }

        int ammoCount = 0;
        Inventory inventory = player.m_150109_();
        for (int i = 0, size = inventory.m_6643_(); i < size; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof IAmmo iAmmo && iAmmo.isAmmoOfGun(gunItem, stack)) {
                // Adding only the room left keeps the total at or below the cap: with 9990 already
                // counted and a stack of 64, only 9 is added.
                ammoCount += Math.min(stack.m_41613_(), MAX_DISPLAY_COUNT - ammoCount);
            }

            if (stack.m_41720_() instanceof IAmmoBox iAmmoBox && iAmmoBox.isAmmoBoxOfGun(gunItem, stack)) {
                // A creative box of either kind counts as unlimited, so the scan stops at once
                // with the cap.
                if (iAmmoBox.isAllTypeCreative(stack) || iAmmoBox.isCreative(stack)) {
                    return MAX_DISPLAY_COUNT;
                }

                // A negative box count is treated as zero before the same room-left limit is
                // applied.
                ammoCount += Math.min(Math.max(iAmmoBox.getAmmoCount(stack), 0), MAX_DISPLAY_COUNT - ammoCount);
            }

            if (ammoCount >= MAX_DISPLAY_COUNT) {
                break;
            }
        }
        return ammoCount;
    }
}
