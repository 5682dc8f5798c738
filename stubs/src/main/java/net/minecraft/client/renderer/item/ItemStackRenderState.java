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
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** The stack this state was resolved from. */
    public ItemStack stack() {
        return stack;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (!isEmpty()) {
            collector.submitItem(pose, displayContext, lightCoords, overlayCoords, outlineColor, new int[0], List.of(),
                    Sheets.cutoutItemSheet(), FoilType.NONE);
        }
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }
}
