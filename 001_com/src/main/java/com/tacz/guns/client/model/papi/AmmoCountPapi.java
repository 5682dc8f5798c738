package com.tacz.guns.client.model.papi;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gameplay.ClientAmmoCount;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * {@code {ammo_count}} — current magazine bullet count. Inventory-ammo guns
 * held by the local player show the cached count; a bullet still in the
 * barrel counts unless the bolt is open.
 */
public class AmmoCountPapi implements Function<ItemStack, String> {
    public static final String NAME = "ammo_count";

    @Override
    public String apply(ItemStack itemStack) {
        // Any missing piece (not a gun, no client index, no gun data) yields an empty string
        // rather than a number.
        IGun iGun = IGun.getIGunOrNull(itemStack);
        if (iGun == null) {
            return "";
        }
        Identifier id = iGun.getGunId(itemStack);
        ClientGunIndex gunIndex = TimelessAPI.getClientGunIndex(id).orElse(null);
        if (gunIndex == null) {
            return "";
        }
        GunData gunData = gunIndex.getGunData();
        if (gunData == null) {
            return "";
        }
        // Null outside a world, in which case the stack value is used. The hand check compares
        // identity, so only the exact main-hand stack instance reads the cache.
        LocalPlayer player = Minecraft.getInstance().player;
        // useInventoryAmmo + local player holding it → the client cache;
        // otherwise the synced stack value.
        int ammoCount = iGun.useInventoryAmmo(itemStack) && player != null
                && player.getMainHandItem() == itemStack
                ? ClientAmmoCount.getCached(player, itemStack, iGun)
                : iGun.getCurrentAmmoCount(itemStack);
        // a bullet in the barrel also counts, unless the bolt is open
        ammoCount += iGun.hasBulletInBarrel(itemStack) && gunData.getBolt() != Bolt.OPEN_BOLT ? 1 : 0;
        // Example: 30 in the magazine plus a chambered round on a closed bolt gives "31"; an open
        // bolt gives "30".
        return ammoCount + "";
    }
}
