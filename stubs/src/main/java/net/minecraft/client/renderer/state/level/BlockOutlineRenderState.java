// Stand-in for Minecraft's BlockOutlineRenderState: the outlined block of a frame, with the extra
// data Fabric API lets mods attach to a render state.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.core.BlockPos;

public class BlockOutlineRenderState {
    private final BlockPos pos;
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    public BlockOutlineRenderState(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos pos() {
        return pos;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }
}
