/*
 * Maps between a board's 32 slot indices and places in its block space: slots 0 to 15 form a 4 by
 * 4 grid on the main plate and 16 to 31 the same grid on a corner's second plate. getSlot turns a
 * click point into an index, trying the main surface first and then the second, and getSlotAabb
 * turns an index back into a thin box just in front of its surface. Both go through getSlotFacing
 * and the same per-facing coordinate mapping, so they agree on which face a slot is on.
 */
package com.tacz.guns.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 墙板各个展示位的位置换算。
 */
public final class GunPegboardSlotHelper {
    // 墙板体块厚 3 像素，1 像素是 1/16 格。
    private static final double PLATE_THICKNESS = 3 / 16.0;
    // 展示位包围盒离开面板表面的距离。
    private static final double LINE_OFFSET = 0.004;
    // 展示位包围盒的厚度。
    private static final double LINE_DEPTH = 0.0125;

    private GunPegboardSlotHelper() {
    }

    /**
     * 是否带转角。
     */
    public static boolean hasCorner(BlockState state) {
        return state.getBlock() instanceof GunPegboardBlock
                && state.getValue(GunPegboardBlock.SHAPE) != PegboardShape.STRAIGHT;
    }

    /**
     * 第二面（索引 16 到 31）实际朝哪边。
     */
    public static Direction getSlotFacing(BlockState state, int slot) {
        Direction facing = state.getValue(GunPegboardBlock.FACING);
        if (slot >= 16 && hasCorner(state)) {
            return state.getValue(GunPegboardBlock.SHAPE).getCornerFacing(facing);
        }
        return facing;
    }

    /**
     * 索引在范围内、且没有被转角挡掉的展示位才可用。
     */
    public static boolean isSlotActive(BlockState state, int slot) {
        if (slot < 0 || slot >= 32) {
            return false;
        }
        boolean secondFace = slot >= 16;
        if (!hasCorner(state)) {
            // 没有转角就只有第一面能用。
            return !secondFace;
        }
        // Example: CORNER_LEFT blocks column 3 on the main face and column 0 on the second, the
        // columns at the joint where the other plate stands; CORNER_RIGHT blocks the reverse.
        int column = slot % 4;
        boolean left = state.getValue(GunPegboardBlock.SHAPE) == PegboardShape.CORNER_LEFT;
        // 转角处两面各挡掉一列。
        int blockedColumn = left == secondFace ? 0 : 3;
        return column != blockedColumn;
    }

    /**
     * 点击落点 → 展示位索引，点不到可用展示位时返回 -1。
     */
    public static int getSlot(BlockState state, BlockPos pos, Vec3 hitLocation) {
        Direction facing = state.getValue(GunPegboardBlock.FACING);

        // Coordinates become local to the block, 0 to 1 on each axis.
        double x = hitLocation.x - pos.getX();
        double y = hitLocation.y - pos.getY();
        double z = hitLocation.z - pos.getZ();

        int faceOffset = 0;
        if (!onDisplayFace(facing, x, z)) {
            if (!hasCorner(state)) {
                return -1;
            }
            // 没点在主面上时改看转角的第二面。
            facing = getSlotFacing(state, 16);
            if (!onDisplayFace(facing, x, z)) {
                return -1;
            }
            faceOffset = 16;
        }

        // 按贴面换成自己的横向坐标，从外面看永远从左读到右。
        double u = switch (facing) {
            case SOUTH -> 1 - x;
            case WEST -> 1 - z;
            case EAST -> z;
            default -> x;
        };
        if (u < 0 || u >= 1 || y < 0 || y >= 1) {
            return -1;
        }
        // Example: a north-facing hit at x 0.6, y 0.3 gives column 2, row 1, slot 6; row 0 is the
        // bottom.
        int col = Math.min((int) (u * 4), 3);
        int row = Math.min((int) (y * 4), 3);
        int slot = faceOffset + row * 4 + col;
        return isSlotActive(state, slot) ? slot : -1;
    }

    private static boolean onDisplayFace(Direction facing, double x, double z) {
        // 按朝向算出落点的深度，只有点在面板表面上才算。
        double depth = switch (facing) {
            case SOUTH -> z;
            case WEST -> 1 - x;
            case EAST -> x;
            default -> 1 - z;
        };
        // The hit must lie within 0.001 of the plate's front surface, so clicks on its sides or
        // back fail. Example: facing north, depth is 1 - z and the front is at z 13/16, depth
        // 3/16.
        return Math.abs(depth - PLATE_THICKNESS) < 0.001;
    }

    /**
     * 展示位的包围盒，贴在该位所在面板的表面外侧。
     */
    public static AABB getSlotAabb(BlockState state, BlockPos pos, int slot) {
        // Slots 16 to 31 reuse the grid of 0 to 15, so the index modulo 16 gives the row.
        int row = slot % 16 / 4;
        int col = slot % 4;

        double minU = col / 4.0;
        double maxU = (col + 1) / 4.0;
        double minY = row / 4.0;
        double maxY = (row + 1) / 4.0;

        double x0;
        double x1;
        double z0;
        double z1;
        // Each branch inverts getSlot's horizontal mapping for that facing and puts the box
        // LINE_OFFSET in front of the surface, LINE_DEPTH deep. Example: slot 6 on a north face
        // spans x 0.5 to 0.75 and y 0.25 to 0.5.
        switch (getSlotFacing(state, slot)) {
            case SOUTH -> {
                x0 = 1 - maxU;
                x1 = 1 - minU;
                z0 = PLATE_THICKNESS + LINE_OFFSET;
                z1 = PLATE_THICKNESS + LINE_OFFSET + LINE_DEPTH;
            }
            case WEST -> {
                x0 = 1 - PLATE_THICKNESS - LINE_OFFSET - LINE_DEPTH;
                x1 = 1 - PLATE_THICKNESS - LINE_OFFSET;
                z0 = 1 - maxU;
                z1 = 1 - minU;
            }
            case EAST -> {
                x0 = PLATE_THICKNESS + LINE_OFFSET;
                x1 = PLATE_THICKNESS + LINE_OFFSET + LINE_DEPTH;
                z0 = minU;
                z1 = maxU;
            }
            default -> {
                x0 = minU;
                x1 = maxU;
                z0 = 1 - PLATE_THICKNESS - LINE_OFFSET - LINE_DEPTH;
                z1 = 1 - PLATE_THICKNESS - LINE_OFFSET;
            }
        }
        return new AABB(
                pos.getX() + x0, pos.getY() + minY, pos.getZ() + z0,
                pos.getX() + x1, pos.getY() + maxY, pos.getZ() + z1
        ).inflate(0.002);
    }
}
