/*
 * Draws a statue block as a bedrock model with a gun item bobbing in front of it, using the split
 * extract-then-submit render flow. extractRenderState copies the facing, whether a level exists,
 * and the resolved gun item model into a State. submit then reads only that State and queues the
 * statue geometry followed by the gun. Nothing is drawn when the statue model is not loaded or the
 * entity had no level.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.InternalAssetLoader;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.time.GunTime;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StatueRenderer implements BlockEntityRenderer<StatueBlockEntity, StatueRenderer.State> {

    public StatueRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static class State extends BlockEntityRenderState {
        /**
         * Filled by extractRenderState; submit reads only these fields, not the block entity.
         */
        private final ItemStackRenderState gun = new ItemStackRenderState();
        private Direction direction = Direction.NORTH;
        private boolean hasLevel;
    }

    public static Optional<BedrockGunModel> getModel() {
        return InternalAssetLoader.getBedrockModel(InternalAssetLoader.STATUE_MODEL_LOCATION);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(StatueBlockEntity blockEntity, State state, float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(blockEntity, state, overlay);
        Level world = blockEntity.getLevel();
        state.hasLevel = world != null;
        state.direction = blockEntity.getBlockState().getValue(TargetBlock.FACING);
        // Cleared first so that no item from an earlier fill remains when the level is null and no
        // new model is resolved.
        state.gun.clear();
        if (world != null) {
            Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.gun, blockEntity.getGunItem(), ItemDisplayContext.FIXED,
                    world, null, 0);
        }
    }

    @Override
    public void submit(State state, PoseStack matrixStack, SubmitNodeCollector collector, CameraRenderState camera) {

        getModel().ifPresent(model -> {
            if(!state.hasLevel) {
                return;
            }

            matrixStack.pushPose();
            Direction direction = state.direction;
            // Moves to the block centre raised one block, the same point shouldRender measures
            // from.
            matrixStack.translate(0.5, 1.5, 0.5);
            // For NORTH (2D value 2) the yaw is (2 + 2) % 4 * 90 = 0 degrees. For EAST (3) it is 1
            // * 90 = 90 degrees about negative Y.
            matrixStack.mulPose(Axis.YN.rotationDegrees((direction.get2DDataValue() + 2) % 4 * 90));
            matrixStack.mulPose(Axis.ZN.rotationDegrees(180f));

            RenderType renderType;
            // The config picks the translucent or cutout entity type for the statue texture.
            if(RenderConfig.BLOCK_ENTITY_TRANSLUCENT.get()) {
                renderType = RenderTypes.entityTranslucent(getTextureLocation());
            } else {
                renderType = RenderTypes.entityCutout(getTextureLocation());
            }
            // The statue is lit by the block's light from the State, while the gun below always
            // gets full 15, 15 light.
            int combinedLightIn = state.lightCoords;
            collector.submitCustomGeometry(matrixStack, renderType, (pose, buffer) -> {
                // The callback gets a pose, but model.render needs a PoseStack, so a fresh stack
                // has its top pose and normal set from it.
                PoseStack drawn = new PoseStack();
                drawn.last().pose().set(pose.pose());
                drawn.last().normal().set(pose.normal());
                model.render(drawn, buffer, ItemDisplayContext.NONE, combinedLightIn, OverlayTexture.NO_OVERLAY);
            });

            // The translate runs in the half-scaled space, so -0.875 and -1.2 move the gun 0.4375
            // and 0.6 block.
            matrixStack.scale(0.5f, 0.5f, 0.5f);
            matrixStack.translate(0, -0.875, -1.2);
            matrixStack.mulPose(Axis.ZP.rotationDegrees(180));
            // sin(ms / 500) * 0.1 in scaled units moves the gun up to 0.05 block each way, with a
            // period of about 3.14 seconds (2π × 500 ms).
            double bob = Math.sin(GunTime.nowMillis() / 500d) * 0.1;
            matrixStack.translate(0, bob, 0);

            state.gun.submit(matrixStack, collector, LightCoordsUtil.pack(15, 15), OverlayTexture.NO_OVERLAY, 0);

            // Pops the pose pushed at the start so no statue or gun transform is left on the
            // stack.
            matrixStack.popPose();
        });
    }

    public static Identifier getTextureLocation() {
        return InternalAssetLoader.STATUE_TEXTURE_LOCATION;
    }

    @Override
    public int getViewDistance() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(StatueBlockEntity pBlockEntity, Vec3 pCameraPos) {
        // Measures from the centre of the block above, where the statue is drawn, against the
        // configured view distance.
        return Vec3.atCenterOf(pBlockEntity.getBlockPos().above()).closerThan(pCameraPos, this.getViewDistance());
    }
}
