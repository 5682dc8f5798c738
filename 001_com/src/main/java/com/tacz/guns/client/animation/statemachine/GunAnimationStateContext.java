package com.tacz.guns.client.animation.statemachine;

import net.minecraft.world.item.ItemStack;

/** What a gun's animation state machine reads: the gun stack it animates. */
public class GunAnimationStateContext {
    private ItemStack currentGunItem = ItemStack.EMPTY;

    public void setCurrentGunItem(ItemStack stack) {
        this.currentGunItem = stack;
    }
}
