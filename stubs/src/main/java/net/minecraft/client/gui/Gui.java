// Stand-in for Minecraft's Gui: the in-game interface, with the screen shown over it (null: none),
// which is the client's screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen() {
        return Minecraft.getInstance().screen;
    }

    public void setScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }
}
