/*
 * Shared builders for order-independent-transparency pipeline sets. A caller first takes
 * entityBase() and then adds its own defines to it, for example via additive(). It then passes
 * that builder to build(), which wraps it in an OitPipelineSet and touches all three of the set's
 * pipelines before returning it.
 */
package com.tacz.guns.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopePipelinePrewarm;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public final class OitMaterials {
    private static final Identifier ENTITY_SHADER = Identifier.parse("minecraft:core/entity");
    private static final Identifier SCOPE_BODY_SHADER = Identifier.parse("tacz:core/scope_body");

    private OitMaterials() {}

    /** Base entity pipeline builder for OIT sets, optionally clipped by the scope mask. */
    public static RenderPipeline.Builder entityBase(boolean clipped, float alphaCutout) {
        // Uses the same shader choice as the non-OIT muzzle pipelines, so clipped and unclipped
        // variants differ only by shader, the SCOPE_MASK define and the mask layout.
        Identifier shader = clipped ? SCOPE_BODY_SHADER : ENTITY_SHADER;
        // Bind group layouts, vertex format and quad topology are declared one by one here rather
        // than through a snippet. The depth test is GREATER_THAN_OR_EQUAL with depth writes off.
        RenderPipeline.Builder builder = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.FOG)
            .withBindGroupLayout(BindGroupLayouts.LIGHTING)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withShaderDefine("ALPHA_CUTOUT", alphaCutout)
            .withCull(false);
        // The mask layout is added after SAMPLER0, so clipped builders carry one more bind group
        // than unclipped ones.
        if (clipped) builder.withShaderDefine("SCOPE_MASK")
            .withBindGroupLayout(ScopeBodyRenderTypes.maskSamplerLayout());
        return builder;
    }

    /** Builds the OIT pipeline set, adding overlay/lightmap samplers to the accumulate pass as requested. */
    public static OitPipelineSet build(String name, RenderPipeline.Builder base, boolean overlay, boolean lightmap) {
        // Both flags change only the accumulate pass. For example, overlay=true, lightmap=false
        // adds SAMPLER1 there and nothing to the depth-bounds or transmittance passes.
        OitPipelineSet set = OitPipelineSet.builder("tacz_" + name, base)
            .withAccumulateModifier(accumulate -> {
                if (overlay) accumulate.withBindGroupLayout(BindGroupLayouts.SAMPLER1);
                if (lightmap) accumulate.withBindGroupLayout(BindGroupLayouts.SAMPLER2);
            }).build();
        // Warm every pipeline of the set.
        ScopePipelinePrewarm.touch(set.depthBoundsPipeline());
        ScopePipelinePrewarm.touch(set.transmittancePipeline());
        ScopePipelinePrewarm.touch(set.accumulatePipeline());
        return set;
    }

    /** Marks the builder for additive blending under OIT. */
    public static RenderPipeline.Builder additive(RenderPipeline.Builder base) {
        // Adds only a define; the blend itself is left to the OIT set.
        return base.withShaderDefine("OIT_ADDITIVE");
    }
}
