/*
 * Interface for a gun display block entity, exposing each indexed slot's item, rotation, display
 * slot and facing, plus its grid size and glow state.
 */
package com.tacz.guns.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

public interface GunDisplayBlockEntity {
    ItemStack getItem(int slot);

    int getRotation(int slot);

    DisplayGunSlot getDisplaySlot(int slot);

    int getGridSize();

    Direction getSlotFacing(int slot);

    boolean isDisplayGlowing();

    /**
     * Returns the backing block entity, which the annotation declares is never null.
     */
    @NotNull
    BlockEntity getBlockEntity();
}
