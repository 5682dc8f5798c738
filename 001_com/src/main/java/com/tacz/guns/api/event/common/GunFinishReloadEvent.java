/*
 * Tells listeners that a shooter's reload has completed. LivingEntityOperator.reload posts it on
 * the server after the magazine count is raised and before clients are notified.
 */
package com.tacz.guns.api.event.common;

import cn.syvenia.tacz.api.LogicalSide;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A shooter finished reloading its gun, on the side named.
 */
public class GunFinishReloadEvent extends GunEvent {
    /**
     * Listeners run in registration order, all on the same event object.
     */
    public static final Event<Callback> EVENT = EventFactory.createArrayBacked(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) {
            listener.post(event);
        }
    });

    public GunFinishReloadEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide logicalSide) {
        super(shooter, gunItemStack, logicalSide);
    }

    @FunctionalInterface
    public interface Callback {
        void post(GunFinishReloadEvent event);
    }
}
