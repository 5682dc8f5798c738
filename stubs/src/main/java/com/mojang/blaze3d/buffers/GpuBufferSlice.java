// Stand-in for Mojang's GpuBufferSlice: a range of a GPU buffer. Identity matters: each upload
// target is one slice object.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
    private final long offset;

    public GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
        this.offset = offset;
    }

    public long offset() {
        return offset;
    }
}
