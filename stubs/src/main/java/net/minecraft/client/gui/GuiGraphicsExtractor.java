// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen or the HUD draws is recorded as the
// text and the rectangles drawn (after the pose), and nothing more. No pixels are made.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One filled rectangle, in screen coordinates. */
    public record Rect(float x1, float y1, float x2, float y2, int color) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final ScissorStack scissorStack = new ScissorStack();
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final List<String> texts = new ArrayList<>();
    public final List<Rect> rects = new ArrayList<>();
    /** The item icons drawn, with where (after the pose). */
    public final List<DrawnItem> items = new ArrayList<>();

    /** One item icon, at its top left corner in screen coordinates. */
    public record DrawnItem(net.minecraft.world.item.ItemStack stack, float x, float y) {
    }

    /** The GUI-scaled size of the window. */
    public int guiWidth() {
        return net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        rects.add(new Rect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    /** The same as text, under the name recipe-viewer drawing callbacks use. */
    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text, x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(text.toString());
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    /** A textured quad: recorded as a rectangle of its size. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        fill(x, y, x + width, y + height, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** A tooltip: recorded as its lines of text, then what its image component draws. */
    public void setTooltipForNextFrame(Font font, List<Component> lines,
            java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> image, int x, int y) {
        lines.forEach(line -> texts.add(line.getString()));
        image.map(net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent::create).ifPresent(component -> {
            component.extractText(this, font, x, y);
            component.extractImage(font, x, y, component.getWidth(font), component.getHeight(font), this);
        });
    }

    /** An item icon: recorded as its 16x16 rectangle. */
    public void item(net.minecraft.world.item.ItemStack stack, int x, int y) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        items.add(new DrawnItem(stack.copy(), at.x, at.y));
        fill(x, y, x + 16, y + 16, 0xFFFFFFFF);
    }

    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle peek() {
            return stack.peek();
        }
    }

    public static final class GuiRenderState {
        public final List<GuiElementRenderState> elements = new ArrayList<>();
        /** The parts drawn by a picture-in-picture renderer, in order. */
        public final List<net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

        public void addGuiElement(GuiElementRenderState element) {
            elements.add(element);
        }

        public void submitPicturesInPictureState(net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState state) {
            picturesInPicture.add(state);
        }
    }
}
