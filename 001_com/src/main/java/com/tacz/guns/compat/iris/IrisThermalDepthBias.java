package com.tacz.guns.compat.iris;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * Saves the GL polygon-offset state while a render pack is in use and restores it on close.
 * While a scope is open, {@link #apply()} enables a fixed polygon offset.
 */
public final class IrisThermalDepthBias implements AutoCloseable {
    @Nullable
    private static IrisThermalDepthBias active;

    private final boolean enabled;
    private final float factor;
    private final float units;

    private IrisThermalDepthBias() {
        // Captured before any apply(), so close() can restore the earlier state exactly, including
        // a disabled offset.
        this.enabled = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
        this.factor = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_FACTOR);
        this.units = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_UNITS);
        active = this;
    }

    @Nullable
    public static IrisThermalDepthBias begin() {
        // Null when no render pack is in use, leaving active unset so apply() changes nothing.
        return IrisCompat.isUsingRenderPack() ? new IrisThermalDepthBias() : null;
    }

    /**
     * Enables a fixed polygon offset if a bias scope is currently open.
     */
    public static void apply() {
        if (active != null) {
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            GL11.glPolygonOffset(2.0F, 2.0F);
        }
    }

    @Override
    public void close() {
        // Cleared first so apply() after the scope ends is a no-op.
        active = null;
        GL11.glPolygonOffset(factor, units);
        if (enabled) {
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
        } else {
            GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
        }
    }
}
