// Stand-in for Minecraft's ScreenRectangle: an integer rectangle on screen.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    /** The smallest rectangle holding this one's corners after the transform. */
    public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = pose.transformPosition(new Vector2f(i % 2 == 0 ? left : left + width, i < 2 ? top : top + height));
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int x = (int) Math.floor(minX), y = (int) Math.floor(minY);
        return new ScreenRectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
    }

    /** The overlap of the two, or null when they don't overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int x1 = Math.max(left, other.left), y1 = Math.max(top, other.top);
        int x2 = Math.min(left + width, other.left + other.width), y2 = Math.min(top + height, other.top + other.height);
        return x1 < x2 && y1 < y2 ? new ScreenRectangle(x1, y1, x2 - x1, y2 - y1) : null;
    }
}
