// Stand-in for Minecraft's ItemStackRenderState: an item as resolved for drawing, its layers and the
// identity of the models it was resolved to. No model files are loaded, so a model layer submits its
// tints with no quads.
package net.minecraft.client.renderer.item;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    ItemStack stack = ItemStack.EMPTY;

    private final java.util.List<Object> modelIdentity = new java.util.ArrayList<>();

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        stack = ItemStack.EMPTY;
        layers.clear();
        modelIdentity.clear();
    }

    /** What the state was resolved to, such as the ids of its models. */
    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public Object getModelIdentity() {
        return java.util.List.copyOf(modelIdentity);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        layers.forEach(layer -> layer.submit(pose, collector, displayContext, lightCoords, overlayCoords, outlineColor));
        if (!isEmpty() && layers.isEmpty()) {
            collector.submitItem(pose, displayContext, lightCoords, overlayCoords, outlineColor, new int[0], List.of(),
                    Sheets.cutoutItemSheet(), FoilType.NONE);
        }
    }

    private final java.util.List<LayerRenderState> layers = new java.util.ArrayList<>();

    /** A layer drawn by code (a special model renderer) instead of quads. */
    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public static final class LayerRenderState {
        private net.minecraft.client.renderer.special.SpecialModelRenderer<Object> specialRenderer;
        private Object argument;
        private int[] tintLayers = new int[0];

        /** The layer's tint colours, one per tint index, to be filled in. */
        public int[] prepareTintLayers(int count) {
            tintLayers = new int[count];
            return tintLayers;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(net.minecraft.client.renderer.special.SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (net.minecraft.client.renderer.special.SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void submit(PoseStack pose, SubmitNodeCollector collector, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                    int outlineColor) {
            if (specialRenderer != null) {
                specialRenderer.submit(argument, pose, collector, lightCoords, overlayCoords, false, outlineColor);
            } else {
                collector.submitItem(pose, displayContext, lightCoords, overlayCoords, outlineColor, tintLayers, List.of(),
                        Sheets.cutoutItemSheet(), FoilType.NONE);
            }
        }
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }
}
