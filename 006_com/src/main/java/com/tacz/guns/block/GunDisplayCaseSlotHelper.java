/*
 * Converts between points on a display case and its 16 slots, numbered row * 4 + col with row 0 at
 * the bottom. getSlot maps a hit point to a slot, and getSlotAabb maps a slot back to a thin box
 * lying just in front of the back panel. Both use the same facing-dependent horizontal coordinate
 * u, so a slot and its box cover the same cell.
 */
package com.tacz.guns.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GunDisplayCaseSlotHelper {
    /**
     * Equals the 3-unit back panel of the block shapes. LINE_OFFSET and LINE_DEPTH then place each
     * slot box a small gap in front of that panel, with a small depth.
     */
    private static final double BACK_PANEL_THICKNESS = 3 / 16.0D;
    private static final double LINE_OFFSET = 0.004D;
    private static final double LINE_DEPTH = 0.0125D;

    private GunDisplayCaseSlotHelper() {
    }

    // Maps a hit position on the case face to one of 16 slots in a 4x4 grid, or -1 if outside
    public static int getSlot(BlockState state, BlockPos pos, Vec3 hitLocation) {
        Direction facing = state.getValue(GunDisplayCaseBlock.FACING);
        double x = hitLocation.x - pos.getX();
        double y = hitLocation.y - pos.getY();
        double z = hitLocation.z - pos.getZ();

        // Turns the block-local point into the horizontal coordinate across the face. South and
        // west are mirrored so that u runs the same way for every facing.
        double u = switch (facing) {
            case SOUTH -> 1.0D - x;
            case WEST -> 1.0D - z;
            case EAST -> z;
            default -> x;
        };

        // Hits outside the unit face are rejected; for example, u = 1.0 exactly lies outside and
        // gives -1.
        if (u < 0D || u >= 1D || y < 0D || y >= 1D) {
            return -1;
        }

        // For example, facing NORTH with a local hit at x = 0.6 and y = 0.3 gives u = 0.6, so col
        // = 2 and row = 1, which is slot 6.
        int col = Math.min((int) (u * 4D), 3);
        int row = Math.min((int) (y * 4D), 3);
        return row * 4 + col;
    }

    /**
     * Reverses getSlot. For example, slot 6 gives row 1 and col 2, so the box spans u 0.5 to 0.75
     * and y 0.25 to 0.5.
     */
    public static AABB getSlotAabb(BlockState state, BlockPos pos, int slot) {
        int row = slot / 4;
        int col = slot % 4;

        double minU = col / 4.0D;
        double maxU = (col + 1) / 4.0D;
        double minY = row / 4.0D;
        double maxY = (row + 1) / 4.0D;

        double x0;
        double x1;
        double z0;
        double z1;
        Direction facing = state.getValue(GunDisplayCaseBlock.FACING);
        // Each facing converts u back to x or z with the same mirroring as getSlot, and puts the
        // thin depth range next to that facing's back panel.
        switch (facing) {
            case SOUTH -> {
                x0 = 1.0D - maxU;
                x1 = 1.0D - minU;
                z0 = BACK_PANEL_THICKNESS + LINE_OFFSET;
                z1 = BACK_PANEL_THICKNESS + LINE_OFFSET + LINE_DEPTH;
            }
            case EAST -> {
                x0 = BACK_PANEL_THICKNESS + LINE_OFFSET;
                x1 = BACK_PANEL_THICKNESS + LINE_OFFSET + LINE_DEPTH;
                z0 = minU;
                z1 = maxU;
            }
            case WEST -> {
                x0 = 1.0D - BACK_PANEL_THICKNESS - LINE_OFFSET - LINE_DEPTH;
                x1 = 1.0D - BACK_PANEL_THICKNESS - LINE_OFFSET;
                z0 = 1.0D - maxU;
                z1 = 1.0D - minU;
            }
            default -> {
                x0 = minU;
                x1 = maxU;
                z0 = 1.0D - BACK_PANEL_THICKNESS - LINE_OFFSET - LINE_DEPTH;
                z1 = 1.0D - BACK_PANEL_THICKNESS - LINE_OFFSET;
            }
        }

        // The box is widened by 0.002 on every side around the block-local ranges, after shifting
        // them to world coordinates.
        return new AABB(
                pos.getX() + x0,
                pos.getY() + minY,
                pos.getZ() + z0,
                pos.getX() + x1,
                pos.getY() + maxY,
                pos.getZ() + z1
        ).inflate(0.002D);
    }
}
