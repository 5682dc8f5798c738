/*
 * Counts nested render calls in one static depth so isActive reports whether any action is still
 * running.
 */
package com.tacz.guns.client.renderer.item;

public final class DisplayItemRenderContext {
    private static int depth;

    private DisplayItemRenderContext() {}

    public static boolean isActive() {
        return depth > 0;
    }

    public static void render(Runnable action) {
        depth++;
        try {
            action.run();
        } catch (RuntimeException failure) {
            // Undo the increment before rethrowing so depth stays balanced.
            depth--;
            throw failure;
        }
        depth--;
    }
}
