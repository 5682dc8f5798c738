/*
 * Computes how many rounds the local player has for a gun, capped at MAX_DISPLAY_COUNT. get checks
 * these cases in order: whether ammo is needed at all, the gun's dummy ammo, a custom ammo source
 * found through the registry event, and finally a scan of every inventory slot. The scan sums
 * matching ammo items and ammo boxes. getCached instead reads a stored count from the player's
 * data holder.
 */
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.ammo.AmmoSource;
import com.tacz.guns.api.item.ammo.AmmoSourceProvider;
import com.tacz.guns.api.item.ammo.AmmoSourceRegistry;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class ClientAmmoCount {
    public static final int MAX_DISPLAY_COUNT = 9999;

    private ClientAmmoCount() {}

    public static int getCached(LocalPlayer player, ItemStack stack, IGun iGun) {
        return IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder().getCachedAmmoCount(stack, iGun);
    }

    public static int get(LocalPlayer player, ItemStack gun, IGun iGun) {
        if (!IGunOperator.fromLivingEntity(player).needCheckAmmo()) {
            return MAX_DISPLAY_COUNT;
        }
        if (iGun.useDummyAmmo(gun)) {
            int dummyAmmoAmount = iGun.getDummyAmmoAmount(gun);
            // Clamped to the range 0 to 9999, so a dummy amount of -5 shows as 0 and 20000 shows
            // as 9999.
            return Math.max(0, Math.min(dummyAmmoAmount, MAX_DISPLAY_COUNT));
        }
        AmmoSource custom = ((AmmoSourceProvider) AmmoSourceRegistry.EVENT.invoker()).findAmmoSource(player, gun);
        if (custom != null) {
            // A custom source only reports whether ammo exists, so the result is 1 or 0 rather
            // than a total.
            return custom.hasAmmo(player, gun) ? 1 : 0;
        }
        int count = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() instanceof IAmmo iAmmo && iAmmo.isAmmoOfGun(gun, stack)) {
                // Adding only the room left under the cap keeps count from passing it; for
                // example, a count of 9990 plus a stack of 64 adds 9.
                count += Math.min(stack.getCount(), MAX_DISPLAY_COUNT - count);
            }
            if (stack.getItem() instanceof IAmmoBox iAmmoBox && iAmmoBox.isAmmoBoxOfGun(gun, stack)) {
                // A creative or all-type creative box counts as unlimited and ends the scan at
                // once.
                if (iAmmoBox.isAllTypeCreative(stack) || iAmmoBox.isCreative(stack)) {
                    return MAX_DISPLAY_COUNT;
                }
                // A negative box count is treated as 0, and the same room-left limit applies as
                // for loose ammo.
                count += Math.min(Math.max(iAmmoBox.getAmmoCount(stack), 0), MAX_DISPLAY_COUNT - count);
            }
            // Stops scanning once the cap is reached, since further slots cannot change the
            // result.
            if (count >= MAX_DISPLAY_COUNT) {
                return MAX_DISPLAY_COUNT;
            }
        }
        return count;
    }
}
