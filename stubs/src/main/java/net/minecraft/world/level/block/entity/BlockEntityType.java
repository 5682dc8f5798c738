// Stand-in for Minecraft's BlockEntityType: a registered kind of block entity.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    /**
     * The factory and the block set are dropped, so this type can neither create block entities
     * nor check their blocks, unlike Minecraft's, which keeps both.
     */
    public BlockEntityType(Factory<? extends T> factory, Set<Block> validBlocks) {
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
