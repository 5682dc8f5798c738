// Stand-in for Minecraft's Screen: a screen shown over the game. Opening it (Minecraft.setScreen)
// sets its size and builds its widgets, with Fabric's screen events around init; a click goes to
// the widget under it. Drawing is recorded by the GuiGraphicsExtractor stand-in.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<net.minecraft.client.gui.components.Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sets the screen's size and builds its widgets, as opening or resizing it does. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(minecraft, this, width, height);
        children.clear();
        renderables.clear();
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    /** The widgets, in the order added (Fabric's Screens.getWidgets hands out this list). */
    public List<AbstractWidget> children() {
        return children;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(event, doubleClick)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
    }

    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : List.copyOf(children)) {
            widget.extractRenderState(gui, mouseX, mouseY, delta);
        }
    }

    /** One frame of the screen, as the game renderer asks for it. */
    public final void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        ScreenEvents.beforeExtract(this).invoker().beforeExtract(this, gui, mouseX, mouseY, delta);
        extractBackground(gui, mouseX, mouseY, delta);
        extractRenderState(gui, mouseX, mouseY, delta);
        ScreenEvents.afterExtract(this).invoker().afterExtract(this, gui, mouseX, mouseY, delta);
    }
}
