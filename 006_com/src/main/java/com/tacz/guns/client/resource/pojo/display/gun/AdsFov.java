/*
 * Holds two optional AdsCurve channels, model and world. Each getter returns a channel only if it
 * is present and valid, so callers see null in both cases. Channel adds a smooth flag that
 * defaults to true.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import javax.annotation.Nullable;

public class AdsFov {
    @Nullable
    private Channel model;
    @Nullable
    private Channel world;

    @Nullable
    public Channel getModel() {
        return model != null && model.isValid() ? model : null;
    }

    @Nullable
    public Channel getWorld() {
        return world != null && world.isValid() ? world : null;
    }
    public static class Channel extends AdsCurve {
        private boolean smooth = true;

        public boolean isSmooth() {
            return smooth;
        }
    }
}
