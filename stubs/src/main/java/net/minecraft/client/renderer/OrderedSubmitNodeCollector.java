// Stand-in for Minecraft's OrderedSubmitNodeCollector: where geometry and models are submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface OrderedSubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer);

    /** A line of text at the pose, in font pixels from it. */
    void submitText(PoseStack pose, float x, float y, net.minecraft.util.FormattedCharSequence text, boolean dropShadow,
                    net.minecraft.client.gui.Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor);

    /** The edges of a shape, as lines of the colour and width. */
    void submitShapeOutline(PoseStack pose, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType type, int color, float lineWidth,
                            boolean translucent);

    /** An item's quads of one layer, tinted by the tint layers. */
    void submitItem(PoseStack pose, net.minecraft.world.item.ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                    int outlineColor, int[] tintLayers, java.util.List<net.minecraft.client.resources.model.geometry.BakedQuad> quads,
                    RenderType renderType, net.minecraft.client.renderer.item.ItemStackRenderState.FoilType foilType);

    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
                         int overlayCoords, int tintedColor);

    /** A node for a feature renderer registered with Fabric API's FeatureRendererRegistry, handed to it with the solid features. */
    default <T extends net.minecraft.client.renderer.feature.submit.SubmitNode> void submitCustomFeature(
            net.minecraft.client.renderer.feature.FeatureRendererType<T> type, T node) {
        throw new UnsupportedOperationException(getClass().getName() + " takes no custom feature nodes");
    }

    /** With a sprite, an outline colour and a crumbling overlay, which the stand-in does not record. */
    default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
                                 int overlayCoords, int tintedColor, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite,
                                 int outlineColor, Object crumblingOverlay) {
        submitModel(model, state, pose, type, lightCoords, overlayCoords, tintedColor);
    }
}
