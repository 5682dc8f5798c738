// Stand-in for Mojang's GPU device: hands out command encoders and keeps the render passes they
// opened, in order, so what was drawn can be read back. Nothing reaches a GPU.
package com.mojang.renderpearl.api;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;

public final class GpuDevice {
    private final List<RenderPass> passes = new ArrayList<>();

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(passes);
    }

    /** The pipeline, compiled ahead of use. */
    public com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline precompilePipeline(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return new com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline(pipeline);
    }

    /** A buffer of the data's size; the data stays on the CPU. */
    public com.mojang.blaze3d.buffers.GpuBuffer createBuffer(java.util.function.Supplier<String> label, int usage, java.nio.ByteBuffer data) {
        return new com.mojang.blaze3d.buffers.GpuBuffer(label.get(), data.remaining());
    }

    /** The render passes opened so far. */
    public List<RenderPass> passes() {
        return passes;
    }
}
