package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

/** The statue's gun, held up one block above the statue and bobbing slowly, always full-bright. */
public class StatueRenderer implements BlockEntityRenderer<StatueBlockEntity, StatueRenderer.State> {
    private static final int FULL_BRIGHT = 0xF000F0;

    public StatueRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static class State extends BlockEntityRenderState {
        private final ItemStackRenderState gun = new ItemStackRenderState();
        private Direction facing = Direction.NORTH;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(StatueBlockEntity statue, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(statue, state, overlay);
        state.facing = statue.getBlockState().getValue(TargetBlock.FACING);
        state.gun.clear();
        if (statue.getLevel() != null) {
            Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.gun, statue.getGunItem(), ItemDisplayContext.FIXED,
                    statue.getLevel(), null, 0);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.gun.isEmpty()) {
            return;
        }
        pose.pushPose();
        // One block above the base, turned to face out of the statue's front.
        pose.translate(0.5, 1.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees((state.facing.get2DDataValue() + 2) % 4 * 90));
        pose.scale(0.5F, 0.5F, 0.5F);
        // Bobs up and down by 0.1 with a period of about 3.14 seconds of the gun clock.
        pose.translate(0, Math.sin(GunTime.nowMillis() / 500.0) * 0.1, 0);
        state.gun.submit(pose, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The gun is drawn above the block, so the statue stays drawn with its block off screen.
        return true;
    }
}
