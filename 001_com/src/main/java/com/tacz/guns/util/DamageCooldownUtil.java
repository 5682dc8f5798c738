/*
 * Clears an entity's hit invulnerability, and for living entities also the damage cooldown and the
 * recorded last hurt amount, so the previous hit no longer limits the next one; null is ignored.
 */
package com.tacz.guns.util;

import com.tacz.guns.mixin.common.LivingEntityDamageCooldownAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DamageCooldownUtil {
    private DamageCooldownUtil() {
    }

    public static void clear(Entity entity) {
        if (entity == null) {
            return;
        }
        entity.setInvulnerableTime(0);
        if (entity instanceof LivingEntity living) {
            living.damageCooldownTime = 0;
            ((LivingEntityDamageCooldownAccessor) living).tacz$setLastHurt(0.0F);
        }
    }
}
