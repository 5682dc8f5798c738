package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    Identifier getAmmoId(ItemStack ammo);

    void setAmmoId(ItemStack ammo, @Nullable Identifier ammoId);

    /** True when the gun pack gives the gun this ammo. */
    boolean isAmmoOfGun(ItemStack gun, ItemStack ammo);
}
