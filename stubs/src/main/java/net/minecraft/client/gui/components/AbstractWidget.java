// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a message, a tooltip, and
// active/visible flags; a click inside it while active and visible calls onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Nothing here sets focused, so isFocused and isHoveredOrFocused stay false, while Minecraft also
 * counts hovering.
 */
public abstract class AbstractWidget implements Renderable {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isActive() {
        return active && visible;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isHoveredOrFocused() {
        return focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Any mouse button clicks here, with no sound; Minecraft's widget takes only the left button
     * by default and plays the click sound.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive() || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public final void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        if (visible) {
            extractWidgetRenderState(gui, mouseX, mouseY, delta);
        }
    }

    public abstract void extractWidgetRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + message.getString() + "]";
    }
}
