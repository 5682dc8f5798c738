// Stand-in for Mojang's CompiledRenderPipeline: the result of compiling a pipeline. Nothing is
// compiled, so every pipeline is valid.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
    public boolean isValid() {
        return true;
    }
}
