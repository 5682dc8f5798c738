// Stand-in for Minecraft's block state model set. Block models are the game's resources, not
// rebuilt: every state gets one part with the six faces of a full cube on the block atlas.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class BlockStateModelSet {
    public static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    public BlockStateModel get(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = new TextureAtlasSprite(BLOCK_ATLAS, id);
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            faces.put(side, List.of(face(side, new BakedQuad.MaterialInfo(sprite, -1, 0))));
        }
        BlockStateModelPart part = side -> side == null ? List.of() : faces.get(side);
        return (random, output) -> output.add(part);
    }

    private static BakedQuad face(Direction side, BakedQuad.MaterialInfo material) {
        // The face plane is at 0 or 1 on the side's axis; the other two axes span the unit square.
        List<Vector3fc> corners = new ArrayList<>();
        float[][] square = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] c : square) {
            float plane = side.getStepX() + side.getStepY() + side.getStepZ() > 0 ? 1 : 0;
            corners.add(switch (side) {
                case EAST, WEST -> new Vector3f(plane, c[0], c[1]);
                case UP, DOWN -> new Vector3f(c[0], plane, c[1]);
                default -> new Vector3f(c[0], c[1], plane);
            });
        }
        return new BakedQuad(List.copyOf(corners), new float[]{0, 0, 1, 1}, new float[]{0, 1, 1, 0}, side, material);
    }
}
