// Stand-in for Mojang's OpenGL render pass: the pipeline currently set on it (null before one is set).
package com.mojang.blaze3d.opengl;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class GlRenderPass {
    private RenderPipeline pipeline;
}
