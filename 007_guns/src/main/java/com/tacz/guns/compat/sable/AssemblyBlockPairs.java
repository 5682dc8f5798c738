/*
 * Finds the partner block of a two-block assembly. For GunSmithTableBlockB, whose states carry a
 * BedPart, it steps from this block in a direction worked out from the part and the facing. For
 * StatueBlock, TargetBlock and GunSmithTableBlockC, it steps one block up from a lower half or one
 * block down from an upper half. A neighbour counts as the partner only if it is the same block
 * with the opposite part and the same horizontal facing, so a broken or mismatched assembly yields
 * null.
 */
package com.tacz.guns.compat.sable;

import com.tacz.guns.block.GunSmithTableBlockB;
import com.tacz.guns.block.GunSmithTableBlockC;
import com.tacz.guns.block.StatueBlock;
import com.tacz.guns.block.TargetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

public final class AssemblyBlockPairs {
    private AssemblyBlockPairs() {}

    /**
     * Returns the position of the matching second half of a two-block assembly,
     * or null if the block is not part of one or the other half is missing.
     */
    @Nullable
    public static BlockPos getOtherHalf(BlockGetter level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        if (block instanceof GunSmithTableBlockB) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            BedPart part = state.getValue(GunSmithTableBlockB.PART);
            // The offset comes from GunSmithTableBlockB.getNeighbourDirection, which is given this
            // half's part and facing.
            BlockPos otherPos = pos.relative(GunSmithTableBlockB.getNeighbourDirection(part, facing));
            BlockState otherState = level.getBlockState(otherPos);
            // All three checks must pass. A neighbour that is the same block but faces another way
            // is treated as a separate table, not a partner.
            if (otherState.is(block)
                    && otherState.getValue(GunSmithTableBlockB.PART) != part
                    && otherState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing) {
                return otherPos;
            }
            return null;
        }

        if (block instanceof StatueBlock || block instanceof TargetBlock || block instanceof GunSmithTableBlockC) {
            DoubleBlockHalf half = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
            // A LOWER half looks one block up; an UPPER half looks one block down.
            BlockPos otherPos = half == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            BlockState otherState = level.getBlockState(otherPos);
            if (otherState.is(block)
                    && otherState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != half
                    && otherState.getValue(BlockStateProperties.HORIZONTAL_FACING) == state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
                return otherPos;
            }
        }
        // Blocks of any other type, and double-height blocks without a valid partner, reach this
        // line and get null.
        return null;
    }
}
