// Stand-in for Mojang's RenderPass: keeps its label and the things drawn in it.
package com.mojang.renderpearl.api.commands;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    private final String label;
    private final List<Object> drawn = new ArrayList<>();
    private boolean closed;

    public RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /** Records one draw (a submitted node, a mesh...). */
    public void draw(Object what) {
        if (closed) {
            throw new IllegalStateException("Render pass " + label + " is closed");
        }
        drawn.add(what);
    }

    /**
     * This and the five setters below have empty bodies, so no pipeline, scissor, uniform, texture
     * or buffer is kept, unlike a real pass, which binds them for the draws that follow.
     */
    public void setPipeline(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
    }

    public void enableScissor(int x, int y, int width, int height) {
    }

    public void setUniform(String name, com.mojang.blaze3d.buffers.GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView texture, com.mojang.renderpearl.api.textures.GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, com.mojang.blaze3d.buffers.GpuBufferSlice buffer) {
    }

    public void setIndexBuffer(com.mojang.blaze3d.buffers.GpuBuffer buffer, com.mojang.blaze3d.vertex.VertexFormat.IndexType type) {
    }

    /** Records an indexed draw as its index count and instance count. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        draw(new IndexedDraw(indexCount, instanceCount));
    }

    public record IndexedDraw(int indexCount, int instanceCount) {
    }

    public List<Object> drawn() {
        return drawn;
    }

    @Override
    public void close() {
        closed = true;
    }
}
