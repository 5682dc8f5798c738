/*
 * Announces that a shooter's gun has fired a round: the firing code builds the event from the
 * shooter, the gun stack and the logical side. It then calls EVENT's invoker, which hands that one
 * event to each registered Callback in turn.
 */
package com.tacz.guns.api.event.common;

import cn.syvenia.tacz.api.LogicalSide;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A shooter's gun fired a round, on the side named.
 */
public class GunFirePostEvent extends GunEvent {
    public static final Event<Callback> EVENT = EventFactory.createArrayBacked(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) {
            listener.post(event);
        }
    });

    public GunFirePostEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide logicalSide) {
        super(shooter, gunItemStack, logicalSide);
    }

    @FunctionalInterface
    public interface Callback {
        void post(GunFirePostEvent event);
    }
}
