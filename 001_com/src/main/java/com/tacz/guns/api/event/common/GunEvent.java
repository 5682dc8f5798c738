package com.tacz.guns.api.event.common;

import cn.syvenia.tacz.api.LogicalSide;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * What the gun events of one shooter share: the shooter, its gun and the side the event is posted on.
 */
public abstract class GunEvent {
    private final LivingEntity shooter;
    private final ItemStack gunItemStack;
    private final LogicalSide logicalSide;

    protected GunEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide logicalSide) {
        this.shooter = shooter;
        this.gunItemStack = gunItemStack;
        this.logicalSide = logicalSide;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public ItemStack getGunItemStack() {
        return gunItemStack;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }
}
