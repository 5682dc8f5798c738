/*
 * Draws a target block's face as one textured square through the block's centre, turned to the
 * block's facing. The face shows the target texture, or the front of the owner's head taken from
 * their skin when an owner is set. extractRenderState copies the facing and the skin location into
 * a State. submit then works only from that State, so it never reads the block entity.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.GunMod;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.client.renderer.TargetSkinResolver;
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
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The target's face: a board across the block, facing out of its front, with the target texture, or
 * with the face of its owner's skin once the target has an owner.
 */
public class TargetRenderer implements BlockEntityRenderer<TargetBlockEntity, TargetRenderer.State> {
    /**
     * The full face texture, used whenever the target has no owner.
     */
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "textures/block/target.png");

    public TargetRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Holds what submit needs, filled on each extract. Facing defaults to NORTH and skin stays
     * null for an ownerless target.
     */
    public static class State extends BlockEntityRenderState {
        private Direction facing = Direction.NORTH;
        @Nullable
        private Identifier skin;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(TargetBlockEntity target, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(target, state, overlay);
        // The rotation in submit depends on this value alone.
        state.facing = target.getBlockState().getValue(TargetBlock.FACING);
        // An empty owner gives no skin, so the plain texture is used. Otherwise an unresolved
        // profile is built from the owner and the skin resolver supplies the body skin's texture
        // path.
        state.skin = target.getOwner().isEmpty() ? null
                : TargetSkinResolver.lookup(ResolvableProfile.createUnresolved(target.getOwner())).playerSkin().body().texturePath();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        int light = state.lightCoords;
        pose.pushPose();
        // Moves to the block centre so the rotation below turns the square about its middle.
        pose.translate(0.5, 0.5, 0.5);
        // Each horizontal step of the 2D value turns the square a further 90 degrees back: NORTH
        // (2) gives 0 degrees and SOUTH (0) gives 180.
        pose.mulPose(Axis.YP.rotationDegrees(180 - state.facing.get2DDataValue() * 90));
        // The skin's head front is the square from 8 to 16 pixels of its 64.
        float u0 = state.skin == null ? 0 : 0.125F, u1 = state.skin == null ? 1 : 0.25F;
        // The square spans -0.5..0.5 in x and y at z 0, so it covers the whole block section
        // through its centre. Its normal is +z before the rotation.
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(state.skin == null ? TEXTURE : state.skin), (p, out) -> {
            // The same u0/u1 pair serves as the v range, because the head front is square. The
            // bottom vertices take v = u1 because texture v grows downward.
            out.addVertex(p.pose(), -0.5F, -0.5F, 0).setColor(-1).setUv(u0, u1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, 1);
            out.addVertex(p.pose(), 0.5F, -0.5F, 0).setColor(-1).setUv(u1, u1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, 1);
            out.addVertex(p.pose(), 0.5F, 0.5F, 0).setColor(-1).setUv(u1, u0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, 1);
            out.addVertex(p.pose(), -0.5F, 0.5F, 0).setColor(-1).setUv(u0, u0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, 1);
        });
        // Pairs with the push above so the rotation does not leak into later draws.
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // Read from the client config on each call, so a config change takes effect without a
        // reload.
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }
}
