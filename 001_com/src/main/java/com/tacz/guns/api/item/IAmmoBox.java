package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A box holding a count of one ammo kind. A creative box never runs out; an all-type creative box
 * feeds every gun.
 */
public interface IAmmoBox {
    Identifier getAmmoId(ItemStack ammoBox);

    void setAmmoId(ItemStack ammoBox, @Nullable Identifier ammoId);

    int getAmmoCount(ItemStack ammoBox);

    void setAmmoCount(ItemStack ammoBox, int count);

    int getAmmoLevel(ItemStack ammoBox);

    boolean isCreative(ItemStack ammoBox);

    boolean isAllTypeCreative(ItemStack ammoBox);

    boolean isAmmoBoxOfGun(ItemStack gun, ItemStack ammoBox);
}
