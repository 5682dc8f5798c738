// Stand-in for Minecraft's CachedPerspectiveProjectionMatrixBuffer: builds the perspective matrix for
// a viewport size and field of view and hands out the buffer slice holding it, rebuilt on change.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

public class CachedPerspectiveProjectionMatrixBuffer {
    private final GpuBuffer buffer;
    private final float near;
    private final float far;
    private GpuBufferSlice slice;
    private int width;
    private int height;
    private float fov;

    public CachedPerspectiveProjectionMatrixBuffer(String label, float near, float far) {
        this.buffer = new GpuBuffer(label, 64);
        this.near = near;
        this.far = far;
    }

    public GpuBufferSlice getBuffer(int width, int height, float fov) {
        if (slice == null || this.width != width || this.height != height || this.fov != fov) {
            createProjectionMatrix(width, height, fov);
            this.width = width;
            this.height = height;
            this.fov = fov;
            slice = buffer.slice(0, 64);
        }
        // The mods' projection mixin pairs the slice with the matrix built (the host in its place).
        host.GameHost.projectionHandedOut(this, slice);
        return slice;
    }

    protected Matrix4f createProjectionMatrix(int width, int height, float fov) {
        Matrix4f matrix = new Matrix4f().perspective((float) Math.toRadians(fov), (float) width / height, near, far);
        // The mods' projection mixin mirrors each matrix built (the host in its place).
        host.GameHost.projectionBuilt(this, matrix);
        return matrix;
    }
}
