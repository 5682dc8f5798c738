package com.tacz.guns.api.item.ammo;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Ammo a shooter draws from somewhere other than ammo items and boxes, as another mod provides it.
 */
public interface AmmoSource {
    boolean hasAmmo(LivingEntity shooter, ItemStack gun);

    /** Takes back rounds unloaded from the gun; returns how many it took. */
    int returnAmmo(LivingEntity shooter, ItemStack gun, int amount);
}
