// Stand-in for REI's Widgets: the factory of layout parts (recorded, not drawn).
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Widgets {
    private Widgets() {
    }

    public static Widget createRecipeBase(Rectangle bounds) {
        return new Widget() {
        };
    }

    public static Slot createSlot(Point point) {
        return new Slot(point);
    }

    public static Widget createDrawableWidget(DrawableConsumer drawable) {
        return new Drawable(drawable);
    }

    @FunctionalInterface
    public interface DrawableConsumer {
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }

    /** A widget that draws through its consumer. */
    public static final class Drawable extends Widget {
        Drawable(DrawableConsumer consumer) {
        }
    }
}
