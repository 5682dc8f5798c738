package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The collector a rack's placement preview is submitted through. Everything goes on to the frame's
 * collector, but item quads are written translucent, at the preview's opacity, so the held item
 * shows as a ghost in the aimed slot.
 */
class RackPreviewCollector implements SubmitNodeCollector {
    /** The preview's opacity, about 45%. */
    private static final int PREVIEW_ALPHA = 0x73;

    protected final SubmitNodeCollector output;

    RackPreviewCollector(SubmitNodeCollector output) {
        this.output = output;
    }

    /** The colour at the preview's opacity; a colour already fainter keeps its own. */
    protected static int alpha(int argb) {
        return ARGB.color(Math.min(ARGB.alpha(argb), PREVIEW_ALPHA), ARGB.red(argb), ARGB.green(argb), ARGB.blue(argb));
    }

    /** The translucent type the preview is drawn with, whatever the item's own layer. */
    protected RenderType material(RenderType layer) {
        return Sheets.translucentItemSheet();
    }

    @Override
    public void submitItem(PoseStack pose, ItemDisplayContext context, int light, int overlay, int outline, int[] tints,
                           List<BakedQuad> quads, RenderType layer, ItemStackRenderState.FoilType foil) {
        // The foil glint and the outline are left out of a ghost.
        output.submitCustomGeometry(pose, material(layer), (entry, consumer) -> {
            QuadInstance instance = new QuadInstance();
            instance.setLightCoords(light);
            instance.setOverlayCoords(overlay);
            for (BakedQuad quad : quads) {
                int tintIndex = quad.materialInfo().tintIndex();
                instance.setColor(alpha(quad.materialInfo().isTinted() && tintIndex < tints.length ? tints[tintIndex] : -1));
                consumer.putBakedQuad(entry, quad, instance);
            }
        });
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return output.order(order);
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        output.submitCustomGeometry(pose, type, renderer);
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int light, int color, int background, int outline) {
        output.submitText(pose, x, y, text, dropShadow, displayMode, light, alpha(color), alpha(background), outline);
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float lineWidth,
                                   boolean translucent) {
        output.submitShapeOutline(pose, shape, type, color, lineWidth, translucent);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
                                int overlayCoords, int tintedColor) {
        output.submitModel(model, state, pose, type, lightCoords, overlayCoords, tintedColor);
    }

    @Override
    public <T extends SubmitNode> void submitCustomFeature(FeatureRendererType<T> type, T node) {
        output.submitCustomFeature(type, node);
    }
}
