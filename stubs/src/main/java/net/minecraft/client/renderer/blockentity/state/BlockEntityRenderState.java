// Stand-in for Minecraft's BlockEntityRenderState: a block entity as extracted for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState;
    public int lightCoords = 0xF000F0;

    /** The position, state and light of the block entity (the stand-in's level is dark: no light). */
    public static void extractBase(net.minecraft.world.level.block.entity.BlockEntity blockEntity, BlockEntityRenderState state,
                                   net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.lightCoords = 0;
    }
}
