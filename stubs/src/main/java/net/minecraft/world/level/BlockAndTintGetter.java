// Stand-in for Minecraft's BlockAndTintGetter: what block colours read, with Fabric API's access to
// a block entity's render data (RenderDataBlockEntity) that it adds to block views.
package net.minecraft.world.level;

import net.fabricmc.fabric.api.blockgetter.v2.RenderDataBlockEntity;
import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default Object getBlockEntityRenderData(BlockPos pos) {
        return getBlockEntity(pos) instanceof RenderDataBlockEntity data ? data.getRenderData() : null;
    }
}
