package com.tacz.guns.mixin.common;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Sets the damage a living entity last took, which its invulnerability frames measure new hits against. */
@Mixin(LivingEntity.class)
public interface LivingEntityDamageCooldownAccessor {
    @Accessor("lastHurt")
    void tacz$setLastHurt(float lastHurt);
}
