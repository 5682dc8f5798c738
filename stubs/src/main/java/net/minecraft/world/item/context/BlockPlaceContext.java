// Stand-in for Minecraft's BlockPlaceContext: where a block item places its block (the clicked
// position itself if it is air, else the position in front of the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = context.getHitResult().getBlockPos();
        placePos = context.getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    /** Whether the block goes where the clicked block stands (here: the clicked position is air). */
    public boolean replacingClickedOnBlock() {
        return placePos.equals(getHitResult().getBlockPos());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(placePos).isAir();
    }
}
