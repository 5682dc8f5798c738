// Stand-in for Minecraft's ItemStackRenderState: an item as resolved for drawing. No item models
// are loaded, so it keeps the stack and submits it with no quads.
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

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        stack = ItemStack.EMPTY;
        layers.clear();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** The stack this state was resolved from. */
    public ItemStack stack() {
        return stack;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        layers.forEach(layer -> layer.submit(pose, collector, lightCoords, overlayCoords, outlineColor));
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

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(net.minecraft.client.renderer.special.SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (net.minecraft.client.renderer.special.SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
            if (specialRenderer != null) {
                specialRenderer.submit(argument, pose, collector, lightCoords, overlayCoords, false, outlineColor);
            }
        }
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }
}
