/*
 * Holds one static alpha shared by all callers; setAlpha changes it, and any value below 1 marks
 * preview rendering.
 */
package com.tacz.guns.client.renderer.item;

public final class ItemPreviewRenderContext {
    private static float alpha = 1.0f;

    private ItemPreviewRenderContext() {}

    public static float alpha() {
        return alpha;
    }

    public static boolean isPreview() {
        return alpha() < 1.0f;
    }

    public static void setAlpha(float alpha) {
        ItemPreviewRenderContext.alpha = alpha;
    }
}
