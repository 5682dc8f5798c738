// Stand-in for Mojang's RenderSystem: the device, the model-view stack and the bound projection
// buffer, as plain values. Nothing reaches a GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.GpuDevice;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static GpuBufferSlice projection;
    private static final Thread RENDER_THREAD = Thread.currentThread();
    /** Targets that replace a render type's own output, when set. */
    public static com.mojang.renderpearl.api.textures.GpuTextureView outputColorTextureOverride;
    public static com.mojang.renderpearl.api.textures.GpuTextureView outputDepthTextureOverride;

    private RenderSystem() {
    }

    /** The render thread is the thread that loaded the renderer (the game thread). */
    public static boolean isOnRenderThread() {
        return Thread.currentThread() == RENDER_THREAD;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(com.mojang.renderpearl.api.pipeline.PrimitiveTopology topology) {
        return new AutoStorageIndexBuffer();
    }

    public static void bindDefaultUniforms(com.mojang.renderpearl.api.commands.RenderPass pass) {
    }

    /** The shared index buffer for sequential primitives, grown to the index count asked for. */
    public static final class AutoStorageIndexBuffer {
        public com.mojang.blaze3d.buffers.GpuBuffer getBuffer(int indexCount) {
            return new com.mojang.blaze3d.buffers.GpuBuffer("Auto Storage index buffer", indexCount * 4L);
        }

        public com.mojang.blaze3d.vertex.VertexFormat.IndexType type() {
            return com.mojang.blaze3d.vertex.VertexFormat.IndexType.INT;
        }
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    public static void setProjectionMatrix(GpuBufferSlice slice) {
        projection = slice;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return projection;
    }
}
