// Stand-in for Mojang's GpuBufferSlice: a range of a GPU buffer. Identity matters: each upload
// target is one slice object.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
    private final GpuBuffer buffer;
    private final long offset;
    private final long length;

    public GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public GpuBuffer buffer() {
        return buffer;
    }

    public long offset() {
        return offset;
    }

    public long length() {
        return length;
    }
}
