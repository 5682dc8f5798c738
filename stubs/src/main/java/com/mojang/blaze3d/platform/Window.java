// Stand-in for Mojang's Window: a window size; no window is opened.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The GUI scale: 2, GUI pixels being two window pixels. */
    public int getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return width / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return height / getGuiScale();
    }
}
