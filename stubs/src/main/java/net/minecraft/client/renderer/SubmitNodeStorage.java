// Stand-in for Minecraft's SubmitNodeStorage: keeps each submitted node by order layer, solid or
// translucent, as the game's feature renderers would receive them. Nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final TreeMap<Integer, SubmitNodeCollection> orders = new TreeMap<>();

    @Override
    public SubmitNodeCollection order(int order) {
        return orders.computeIfAbsent(order, o -> new SubmitNodeCollection());
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(pose, type, renderer);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
                                int overlayCoords, int tintedColor) {
        order(0).submitModel(model, state, pose, type, lightCoords, overlayCoords, tintedColor);
    }

    @Override
    public void submitShapeOutline(PoseStack pose, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType type, int color,
                                   float lineWidth, boolean translucent) {
        order(0).submitShapeOutline(pose, shape, type, color, lineWidth, translucent);
    }

    @Override
    public void submitItem(PoseStack pose, net.minecraft.world.item.ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                           int outlineColor, int[] tintLayers, List<net.minecraft.client.resources.model.geometry.BakedQuad> quads,
                           RenderType renderType, net.minecraft.client.renderer.item.ItemStackRenderState.FoilType foilType) {
        order(0).submitItem(pose, displayContext, lightCoords, overlayCoords, outlineColor, tintLayers, quads, renderType, foilType);
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, net.minecraft.util.FormattedCharSequence text, boolean dropShadow,
                           net.minecraft.client.gui.Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor,
                           int outlineColor) {
        order(0).submitText(pose, x, y, text, dropShadow, displayMode, lightCoords, color, backgroundColor, outlineColor);
    }

    @Override
    public <T extends SubmitNode> void submitCustomFeature(net.minecraft.client.renderer.feature.FeatureRendererType<T> type, T node) {
        order(0).submitCustomFeature(type, node);
    }

    /** The custom feature nodes of every order, by feature renderer type. */
    public java.util.Map<net.minecraft.client.renderer.feature.FeatureRendererType<?>, List<SubmitNode>> customNodes() {
        java.util.Map<net.minecraft.client.renderer.feature.FeatureRendererType<?>, List<SubmitNode>> all = new java.util.LinkedHashMap<>();
        orders.values().forEach(collection -> collection.custom.forEach((type, nodes) ->
                all.computeIfAbsent(type, t -> new ArrayList<>()).addAll(nodes)));
        return all;
    }

    /** Every node submitted, by order, solid before translucent. */
    public List<SubmitNode> allNodes() {
        List<SubmitNode> all = new ArrayList<>();
        for (SubmitNodeCollection collection : orders.values()) {
            all.addAll(collection.solid.nodes());
            all.addAll(collection.translucent.nodes());
        }
        return all;
    }

    public List<SubmitNode> solidNodes() {
        List<SubmitNode> all = new ArrayList<>();
        orders.values().forEach(collection -> all.addAll(collection.solid.nodes()));
        return all;
    }

    public List<SubmitNode> translucentNodes() {
        List<SubmitNode> all = new ArrayList<>();
        orders.values().forEach(collection -> all.addAll(collection.translucent.nodes()));
        return all;
    }

    public void clear() {
        orders.clear();
    }

    /** A model submitted with its state. */
    public interface ModelSubmit<S> extends SubmitNode {
        RenderType renderType();
    }

    /** Geometry written by a callback when the frame is drawn. */
    public record CustomGeometrySubmit(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer)
            implements SubmitNode {
    }

    /** A shape's edges as lines. */
    public record ShapeOutlineSubmit(PoseStack.Pose pose, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType renderType,
                                     int color, float lineWidth) implements SubmitNode {
    }

    /** A line of text. */
    public record TextSubmit(PoseStack.Pose pose, float x, float y, String text, int lightCoords, int color) implements SubmitNode {
    }

    /** An item layer's quads. */
    public record ItemSubmit(PoseStack.Pose pose, net.minecraft.world.item.ItemDisplayContext displayContext, int lightCoords,
                             int[] tintLayers, List<net.minecraft.client.resources.model.geometry.BakedQuad> quads, RenderType renderType)
            implements SubmitNode {
    }

    /** One order layer. */
    public static final class SubmitNodeCollection implements OrderedSubmitNodeCollector {
        public final Nodes solid = new Nodes();
        public final Nodes translucent = new Nodes();
        /** The nodes of the feature renderers registered through Fabric API, by type. */
        public final java.util.Map<net.minecraft.client.renderer.feature.FeatureRendererType<?>, List<SubmitNode>> custom =
                new java.util.LinkedHashMap<>();
        // Made with the mods' mixins that the stand-in applies (their heat capture sees each model added).
        private final ModelFeatureRenderer.Storage models = net.fabricmc.loader.impl.InterfaceMixins.create(ModelFeatureRenderer.Storage.class,
                new Class<?>[] {SubmitNodeCollection.class}, this);

        @Override
        public <T extends SubmitNode> void submitCustomFeature(net.minecraft.client.renderer.feature.FeatureRendererType<T> type, T node) {
            custom.computeIfAbsent(type, t -> new ArrayList<>()).add(node);
        }

        @Override
        public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
            (type.sortOnUpload() ? translucent : solid).submit(new CustomGeometrySubmit(pose.last().copy(), type, renderer));
        }

        @Override
        public void submitText(PoseStack pose, float x, float y, net.minecraft.util.FormattedCharSequence text, boolean dropShadow,
                               net.minecraft.client.gui.Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor,
                               int outlineColor) {
            // Only the pose, offset, plain text, light and colour are kept, and every text goes
            // into the solid layer. The drop shadow, display mode, background colour and outline
            // colour are ignored, though the game draws them.
            solid.submit(new TextSubmit(pose.last().copy(), x, y, text.toString(), lightCoords, color));
        }

        @Override
        public void submitShapeOutline(PoseStack pose, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType type, int color,
                                       float lineWidth, boolean translucent) {
            (translucent || type.sortOnUpload() ? this.translucent : solid).submit(new ShapeOutlineSubmit(pose.last().copy(), shape, type,
                    color, lineWidth));
        }

        /**
         * The overlay, outline colour and foil type are not kept, so a foiled item records no
         * enchantment glint here, unlike the game, which draws the glint from the foil type.
         */
        @Override
        public void submitItem(PoseStack pose, net.minecraft.world.item.ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                               int outlineColor, int[] tintLayers, List<net.minecraft.client.resources.model.geometry.BakedQuad> quads,
                               RenderType renderType, net.minecraft.client.renderer.item.ItemStackRenderState.FoilType foilType) {
            (renderType.sortOnUpload() ? translucent : solid).submit(new ItemSubmit(pose.last().copy(), displayContext, lightCoords,
                    tintLayers, quads, renderType));
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
                                    int overlayCoords, int tintedColor) {
            models.add(type, new ModelFeatureRenderer.Submit<>(type, pose.last().copy(), model, state, lightCoords,
                    overlayCoords, tintedColor, null, null));
        }
    }

    /** Nodes of one kind, in submission order. */
    public static final class Nodes {
        private final List<SubmitNode> nodes = new ArrayList<>();

        public void submit(SubmitNode node) {
            nodes.add(node);
        }

        public boolean isEmpty() {
            return nodes.isEmpty();
        }

        public List<SubmitNode> nodes() {
            return nodes;
        }
    }
}
