/*
 * Tells registered listeners that a bullet killed a living entity, giving them the possibly null
 * attacker, whether the kill was a head shot, and the logical side.
 */
package com.tacz.guns.api.event.common;

import cn.syvenia.tacz.api.LogicalSide;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A bullet killed a living entity.
 */
public class EntityKillByGunEvent {
    /**
     * Listeners are called one after another in registration order, each with the same event
     * object.
     */
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) {
            listener.onKill(event);
        }
    });

    /**
     * Nullable: listeners must check it before use.
     */
    @Nullable
    private final LivingEntity attacker;
    private final boolean isHeadShot;
    private final LogicalSide logicalSide;

    public EntityKillByGunEvent(Entity bullet, LivingEntity killedEntity, @Nullable LivingEntity attacker, Identifier gunId,
                                boolean isHeadShot, LogicalSide logicalSide) {
        this.attacker = attacker;
        this.isHeadShot = isHeadShot;
        this.logicalSide = logicalSide;
    }

    @Nullable
    public LivingEntity getAttacker() {
        return attacker;
    }

    public boolean isHeadShot() {
        return isHeadShot;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }

    @FunctionalInterface
    public interface Callback {
        void onKill(EntityKillByGunEvent event);
    }
}
