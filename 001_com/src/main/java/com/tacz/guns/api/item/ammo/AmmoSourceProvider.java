package com.tacz.guns.api.item.ammo;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface AmmoSourceProvider {
    /** The source that feeds this shooter's gun, or null when this provider has none. */
    @Nullable
    AmmoSource findAmmoSource(LivingEntity shooter, ItemStack gun);
}
