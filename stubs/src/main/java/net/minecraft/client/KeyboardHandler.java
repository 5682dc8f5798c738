// Stand-in for Minecraft's KeyboardHandler: the clipboard, and the key events of the window. With no
// screen open a key event sets the key mappings bound to it; a release always does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.Key key = InputConstants.getKey(event);
        InputConstants.setKeyHeld(event.key(), action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        } else if (minecraft.screen == null) {
            KeyMapping.set(key, true);
            if (action == GLFW.GLFW_PRESS) {
                KeyMapping.click(key);
            }
        }
    }
}
