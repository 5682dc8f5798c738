/*
 * Lists a board's three shapes, gives each the lowercase name stored as its block state value, and
 * turns a board's facing into the facing of a corner's second plate.
 */
package com.tacz.guns.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * 墙板形态：平板，或向左、向右的转角。
 */
public enum PegboardShape implements StringRepresentable {
    STRAIGHT("straight"),   // 平板，只能用展示位 0 到 15。
    CORNER_LEFT("corner_left"),
    CORNER_RIGHT("corner_right");

    private final String name;

    PegboardShape(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /**
     * 转角时第二面的朝向；平板时就是原朝向。
     */
    public Direction getCornerFacing(Direction facing) {
        return switch (this) {
            // Example: a north-facing CORNER_LEFT has its second plate facing west, CORNER_RIGHT
            // east.
            case CORNER_LEFT -> facing.getCounterClockWise();
            case CORNER_RIGHT -> facing.getClockWise();
            case STRAIGHT -> facing;
        };
    }
}
