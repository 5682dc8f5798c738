/*
 * Exposes particle and entity state to Molang as named query values, each answered by one
 * annotated method. The methods read the entity from `getEntity()` and the elapsed time from
 * `getTimeS()`. Boolean queries return 1 or 0. Any query whose value needs an `Entity` or
 * `LivingEntity` returns 0 when the current object is not that type.
 */
package com.tacz.guns.client.particle.bedrock.particle.runtime;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangContext;
import com.tacz.guns.client.particle.bedrock.molang.runtime.binding.QueryBinding;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ParticleEvaluationContext extends MolangContext<Object> {
    /**
     * Step length in seconds, 0.05 by default, which is one tick at 20 ticks per second; it is
     * package-private, so other runtime classes in this package can change it.
     */
    float dt = 0.05f;

    @QueryBinding("delta_time")
    public double deltaTime() {
        return dt;
    }

    @QueryBinding("life_time")
    public double lifetime() {
        return getTimeS();
    }

    @QueryBinding("is_alive")
    public double alive() {
        return getEntity() instanceof Entity e && e.isAlive() ? 1 : 0;
    }

    @QueryBinding("is_on_ground")
    public double ground() {
        return getEntity() instanceof Entity e && e.onGround() ? 1 : 0;
    }

    @QueryBinding("is_sprinting")
    public double sprint() {
        return getEntity() instanceof Entity e && e.isSprinting() ? 1 : 0;
    }

    @QueryBinding("is_sneaking")
    public double sneak() {
        return getEntity() instanceof Entity e && e.isShiftKeyDown() ? 1 : 0;
    }

    @QueryBinding("health")
    public double health() {
        return getEntity() instanceof LivingEntity e ? e.getHealth() : 0;
    }

    @QueryBinding("max_health")
    public double maxHealth() {
        return getEntity() instanceof LivingEntity e ? e.getMaxHealth() : 0;
    }

    @QueryBinding("ground_speed")
    public double speed() {
        // Delta movement is per tick, so multiplying by 20 gives blocks per second: a horizontal
        // step of 0.3 per tick reads as 6.
        return getEntity() instanceof Entity e ? e.getDeltaMovement().horizontalDistance() * 20 : 0;
    }

    @QueryBinding("vertical_speed")
    public double vertical() {
        return getEntity() instanceof Entity e ? e.getDeltaMovement().y * 20 : 0;
    }
}
