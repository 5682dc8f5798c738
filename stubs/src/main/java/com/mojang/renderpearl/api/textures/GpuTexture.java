// Stand-in for Mojang's GpuTexture: a label, a format and a size; no storage.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    /**
     * Frees nothing here; in the game, closing a GPU texture deletes its device storage.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "GpuTexture[" + label + " " + format + " " + width + "x" + height + "]";
    }
}
