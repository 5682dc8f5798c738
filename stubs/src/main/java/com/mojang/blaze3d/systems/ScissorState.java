// Stand-in for Mojang's ScissorState: the scissor rectangle of a render setup, when enabled.
package com.mojang.blaze3d.systems;

public class ScissorState {
    private boolean enabled;
    private int x;
    private int y;
    private int width;
    private int height;

    public boolean enabled() {
        return enabled;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
