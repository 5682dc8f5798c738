// Stand-in for Minecraft's PictureInPictureRenderState: a part of the GUI drawn by its own renderer
// into a texture, at a rectangle of the screen.
package net.minecraft.client.gui.render.state.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    ScreenRectangle scissorArea();
}
