// Stand-in for Minecraft's MouseButtonEvent: a mouse button at a position in GUI pixels.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
