// Stand-in for Minecraft's LevelRenderState: what was extracted from the level for one frame.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    /** The crosshair's block outline, or null. */
    public BlockOutlineRenderState blockOutlineRenderState;
    public final List<EntityRenderState> entityRenderStates = new ArrayList<>();
    public final List<BlockEntityRenderState> blockEntityRenderStates = new ArrayList<>();
}
