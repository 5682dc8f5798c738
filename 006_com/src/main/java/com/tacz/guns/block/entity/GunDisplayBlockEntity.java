package com.tacz.guns.block.entity;

import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2586;

import org.jetbrains.annotations.NotNull;

/**
 * getGridSize gives the side length of one square grid of display slots.
 */
public interface GunDisplayBlockEntity {
    class_1799 getItem(int slot);

    int getRotation(int slot);

    DisplayGunSlot getDisplaySlot(int slot);

    int getGridSize();

    class_2350 getSlotFacing(int slot);

    boolean isDisplayGlowing();

    @NotNull
    class_2586 getBlockEntity();
}
