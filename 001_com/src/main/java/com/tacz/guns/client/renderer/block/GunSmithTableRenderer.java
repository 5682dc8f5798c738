/*
 * Draws the gun smith table's work top as one flat textured quad, two blocks wide and one block
 * deep. The quad lies on top of the block that owns the block entity and reaches over the
 * neighbouring half. During extraction the renderer copies the block's facing and a texture path
 * built from the table's id into a per-draw State. During submission it turns the quad to that
 * facing and queues it with the extracted light.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.block.GunSmithTableBlockB;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;
import com.tacz.guns.config.client.RenderConfig;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * The gun smith table's work top, drawn from its foot over both halves, with the texture of the
 * pack workbench the table is ({@code <namespace>:textures/block/<path>.png} of its block id).
 */
public class GunSmithTableRenderer implements BlockEntityRenderer<GunSmithTableBlockEntity, GunSmithTableRenderer.State> {
    /**
     * The renderer keeps nothing from the provider context; all per-table data travels through
     * State.
     */
    public GunSmithTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Filled only by extractRenderState and read only by submit. Texture stays null until the
     * first extraction.
     */
    public static class State extends BlockEntityRenderState {
        private Direction facing = Direction.NORTH;
        private Identifier texture;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GunSmithTableBlockEntity table, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(table, state, overlay);
        state.facing = table.getBlockState().getValue(GunSmithTableBlockB.FACING);
        // Only the id's path is wrapped, and its namespace is kept. For example, an id
        // example:bench gives example:textures/block/bench.png.
        state.texture = Identifier.fromNamespaceAndPath(table.getId().getNamespace(), "textures/block/" + table.getId().getPath() + ".png");
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        int light = state.lightCoords;
        pose.pushPose();
        // Moves to the centre of the block's top face, so the rotation below turns the quad around
        // that point.
        pose.translate(0.5, 1.0, 0.5);
        // get2DDataValue is 0, 1, 2 and 3 for south, west, north and east. North gives 180 - 2·90
        // = 0 degrees, south gives 180, and east gives -90.
        pose.mulPose(Axis.YP.rotationDegrees(180 - state.facing.get2DDataValue() * 90));
        // The head half stands to the right of the foot, seen from the front: the top spans x -0.5..1.5.
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(state.texture), (p, out) -> {
            // The corners are listed in the order the UVs run, so the whole texture, from 0 to 1,
            // is stretched over the 2 by 1 block top at y = 0, the block's upper face.
            out.addVertex(p.pose(), -0.5F, 0, 0.5F).setColor(-1).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
            out.addVertex(p.pose(), 1.5F, 0, 0.5F).setColor(-1).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
            out.addVertex(p.pose(), 1.5F, 0, -0.5F).setColor(-1).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
            out.addVertex(p.pose(), -0.5F, 0, -0.5F).setColor(-1).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        });
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // Read from the config on each call, so a config change applies without rebuilding the
        // renderer.
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The top reaches a block beyond this one, so culling by this block's own bounds alone
        // could hide the quad while the other half is still on screen.
        return true;
    }
}
