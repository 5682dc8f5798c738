package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.block.entity.StatueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A statue that holds up a gun; it faces as a target does. */
public class StatueBlock extends TargetBlock {
    public static final MapCodec<StatueBlock> CODEC = simpleCodec(StatueBlock::new);

    public StatueBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends StatueBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StatueBlockEntity(pos, state);
    }
}
