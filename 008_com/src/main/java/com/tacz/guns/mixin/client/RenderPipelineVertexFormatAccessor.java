/*
 * Exposes the vertex format that a RenderPipeline was declared with, through a generated getter.
 */
package com.tacz.guns.mixin.client;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderPipeline.class)
public interface RenderPipelineVertexFormatAccessor {
    /**
     * Mixin generates the body, which returns the pipeline's vertexFormat field.
     */
    @Accessor("vertexFormat")
    VertexFormat tacz$declaredVertexFormat();
}
