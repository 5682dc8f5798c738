// Stand-in for Minecraft's MouseHandler: the mouse button events of the window. With no screen open
// a button event sets the key mappings bound to that button; a release always does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onButton(long window, MouseButtonInfo info, int action) {
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        } else if (minecraft.screen == null) {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }
}
