// Stand-in for Minecraft's AbstractSliderButton: a widget holding a value from 0 to 1; a click sets
// it from the click's position along the track, then applyValue and updateMessage run.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        double next = Mth.clamp((event.x() - (getX() + 4)) / (double) (getWidth() - 8), 0.0, 1.0);
        if (next != value) {
            value = next;
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        gui.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF3F3F3F);
        int knob = getX() + (int) (value * (getWidth() - 8));
        gui.fill(knob, getY(), knob + 8, getY() + getHeight(), 0xFFA0A0A0);
    }
}
