/*
 * Renders picture-in-picture gun previews: a screen submits a State record with the stack, yaw,
 * target rectangle, scale and scissor area, and this renderer draws that gun's model into its
 * texture. A stack without a gun display draws nothing. The model is drawn at full light with the
 * entity-cutout render type of its own texture.
 */
package com.tacz.guns.client.gui.preview;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws a gun's model into a screen's picture-in-picture area (gun previews), turned by the state's yaw. */
public class GunPreviewRenderer extends PictureInPictureRenderer<GunPreviewRenderer.State> {
    /**
     * Packed light with block and sky light both at the maximum, so world lighting never darkens
     * the preview.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public GunPreviewRenderer(MultiBufferSource.BufferSource bufferSource) {
        super(bufferSource);
    }

    @Override
    public Class<State> getRenderStateClass() {
        return State.class;
    }

    @Override
    protected void renderToTexture(State state, PoseStack pose) {
        TimelessAPI.getGunDisplay(state.gun()).ifPresent(display -> {
            // Pushing and popping keeps the yaw rotation from leaking into the pose the base
            // renderer set up.
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(state.yaw()));
            display.getGunModel().render(pose, bufferSource.getBuffer(RenderTypes.entityCutout(display.getModelTexture())),
                    ItemDisplayContext.GUI, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        });
    }

    @Override
    protected String getTextureLabel() {
        return "tacz gun preview";
    }

    /** A gun to preview at a rectangle of the screen, turned by yaw degrees. */
    public record State(ItemStack gun, float yaw, int x0, int y0, int x1, int y1, float scale, ScreenRectangle scissorArea)
            implements PictureInPictureRenderState {
    }
}
