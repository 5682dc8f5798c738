// Stand-in for Minecraft's RenderPipelines: the game's pipeline descriptions and snippets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

/**
 * Only a handful of the game's pipelines are defined here, while the game's class holds many more,
 * so code that names any other pipeline finds no such field in this stub.
 */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS).withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.FOG).buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.LIGHTING).withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER2)
            .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY).withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();
    public static final RenderPipeline.Snippet LINES_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR).withPrimitiveTopology(PrimitiveTopology.LINES)
            .buildSnippet();
    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/gui"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/gui"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).buildSnippet();
    public static final RenderPipeline.Snippet OIT_ENTITY_SNIPPET = RenderPipeline.builder(ENTITY_SNIPPET)
            .withShaderDefine("OIT").withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .buildSnippet();
    public static final RenderPipeline.Snippet OIT_ACCUMULATE_SNIPPET = RenderPipeline.builder()
            .withShaderDefine("OIT_ACCUMULATE").buildSnippet();

    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout")).withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1).build();
    public static final RenderPipeline ENTITY_TRANSLUCENT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent")).withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1).withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false).build();
    public static final RenderPipeline ENERGY_SWIRL = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/energy_swirl")).withShaderDefine("EMISSIVE")
            .withShaderDefine("APPLY_TEXTURE_MATRIX").withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withCull(false).build();
    public static final RenderPipeline ARMOR_CUTOUT_NO_CULL = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/armor_cutout_no_cull")).withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1).withCull(false).build();
    public static final RenderPipeline GLINT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/glint")).withShaderDefine("APPLY_TEXTURE_MATRIX")
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE)).withCull(false).build();
    public static final RenderPipeline LINES = RenderPipeline.builder(LINES_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/lines")).build();
    public static final RenderPipeline GUI = RenderPipeline.builder(GUI_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui")).build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(GUI_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured")).withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .build();
    public static final OitPipelineSet OIT_ENTITY = OitPipelineSet.builder("entity",
            RenderPipeline.builder(OIT_ENTITY_SNIPPET).withBindGroupLayout(BindGroupLayouts.SAMPLER1)).build();

    private RenderPipelines() {
    }
}
