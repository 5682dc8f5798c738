// Stand-in for Minecraft's BlockStateModelPart: the quads of one part of a block model.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /** The quads culled by the given side, or the unculled ones for null. */
    List<BakedQuad> getQuads(Direction side);
}
