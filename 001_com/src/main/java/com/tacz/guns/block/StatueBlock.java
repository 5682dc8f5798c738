/*
 * Sets up a statue block that keeps the target's horizontal facing but uses its own block entity,
 * which stores one gun. Using a gun item on it stores a one-item copy of that stack, on the server
 * only. Any other item falls back to the target's use handling. So does a position whose block
 * entity is not a statue's.
 */
package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.StatueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A statue that holds up a gun; it faces as a target does. */
public class StatueBlock extends TargetBlock {
    /**
     * codec() returns this codec rather than the target's, so the block is rebuilt from its
     * properties as a StatueBlock.
     */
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
        // Replaces the target's entity, so a statue stores a gun stack and not an owner name.
        return new StatueBlockEntity(pos, state);
    }

    /** A gun used on the statue is the gun it holds up from then on. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Both checks must pass; the pattern also binds the statue's entity for the store below.
        if (!(stack.getItem() instanceof IGun) || !(level.getBlockEntity(pos) instanceof StatueBlockEntity statue)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            // The held stack is not shrunk: copyWithCount builds a separate single-item stack. The
            // client skips the store but still returns SUCCESS.
            statue.setGunItem(stack.copyWithCount(1));
        }
        return InteractionResult.SUCCESS;
    }
}
