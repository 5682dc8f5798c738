// Stand-in for Mojang's GpuBuffer: a labelled buffer of a size; no storage.
package com.mojang.blaze3d.buffers;

public record GpuBuffer(String label, long size) implements AutoCloseable {
    public GpuBufferSlice slice() {
        return slice(0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    @Override
    public void close() {
    }
}
