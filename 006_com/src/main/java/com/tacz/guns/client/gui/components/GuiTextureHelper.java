/*
 * Draws a texture region as a nine-slice panel: corners keep their size, while edges and centre
 * repeat their source strip, clipping the last copy to fit.
 */
package com.tacz.guns.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class GuiTextureHelper {
    private GuiTextureHelper() {
    }

    public static void blitNineSliced(GuiGraphics graphic, ResourceLocation texture, int x, int y, int width, int height,
                                      int border, int textureWidth, int textureHeight, int u, int v) {
        // The border is capped at half the smaller of target and source size so both edges never
        // overlap; "right" is the same cap vertically.
        int left = Math.min(border, Math.min(width, textureWidth) / 2);
        int right = Math.min(border, Math.min(height, textureHeight) / 2);
        int[] targetLengths = {left, width - left * 2, left};
        int[] targetHeights = {right, height - right * 2, right};
        int[] sourceLengths = {left, textureWidth - left * 2, left};
        int[] sourceHeights = {right, textureHeight - right * 2, right};

        int targetY = y;
        int sourceY = v;
        for (int row = 0; row < 3; row++) {
            int targetX = x;
            int sourceX = u;
            for (int column = 0; column < 3; column++) {
                // Skipping zero-length pieces keeps the tiling loops from stepping by zero
                // forever.
                if (sourceLengths[column] > 0 && sourceHeights[row] > 0) {
                    for (int ty = 0; ty < targetHeights[row]; ty += sourceHeights[row]) {
                        // Example: width 50, texture width 20, border 4 tiles a 42-pixel middle
                        // from a 12-pixel strip at 0, 12, 24, 36, the last copy 6 wide.
                        for (int tx = 0; tx < targetLengths[column]; tx += sourceLengths[column]) {
                            graphic.blit(texture, targetX + tx, targetY + ty, sourceX, sourceY,
                                    Math.min(sourceLengths[column], targetLengths[column] - tx),
                                    Math.min(sourceHeights[row], targetHeights[row] - ty));
                        }
                    }
                }
                // Cursors advance even for skipped pieces so later columns stay aligned.
                targetX += targetLengths[column];
                sourceX += sourceLengths[column];
            }
            targetY += targetHeights[row];
            sourceY += sourceHeights[row];
        }
    }
}
