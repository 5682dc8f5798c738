package com.tacz.guns.client.render.scope;

/**
 * Frame bookkeeping of the scope picture-in-picture: the frame count, whether the scope's own view
 * of the level is being drawn, and the zooms of that view and of the world view.
 */
public final class ScopePipRenderer {
    private static long frame;
    private static boolean insideScopeLevelRender;
    private static float detailZoom = 1.0F;
    private static float worldZoom = 1.0F;

    private ScopePipRenderer() {
    }

    static void beginFrame() {
        frame++;
    }

    public static long frameNumber() {
        return frame;
    }

    public static boolean isInsideScopeLevelRender() {
        return insideScopeLevelRender;
    }

    /** The zoom of the scope picture; 1 outside a scope. */
    public static float currentDetailZoom() {
        return detailZoom;
    }

    /** The zoom applied to the world view by the field of view. */
    public static float currentWorldZoom() {
        return worldZoom;
    }

    public static void setWorldZoom(float zoom) {
        worldZoom = Math.max(1.0F, zoom);
    }

    /** While the scope draws its own zoomed picture, the world view is not zoomed by the field of view. */
    public static boolean suppressesWorldFovZoom() {
        return detailZoom > 1.0F;
    }
}
