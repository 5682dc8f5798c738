/*
 * Gives the gun display case a single face of 16 display slots, all hanging on and dropping toward
 * the block's FACING direction, and always reports itself as glowing.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.init.ModBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GunDisplayCaseBlockEntity extends DisplayRackBlockEntity {
    public static final BlockEntityType<GunDisplayCaseBlockEntity> TYPE = new BlockEntityType<>(
            GunDisplayCaseBlockEntity::new,
            Set.of(ModBlocks.GUN_DISPLAY_CASE));

    public GunDisplayCaseBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state, SLOTS_PER_FACE);
    }

    @Override
    public Direction getSlotFacing(BlockState state, int slot) {
        // The slot index does not matter here; every slot shares the block's one facing.
        return state.getValue(GunDisplayCaseBlock.FACING);
    }

    @Override
    public boolean isGlowing() {
        return true;
    }
}
