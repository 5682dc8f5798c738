/*
 * Chooses the render type for a particle description's material. Opaque, alpha, blend and
 * energy-swirl materials map to render types supplied by other helpers. Additive and emissive
 * materials get a custom additive pipeline, with a matching OIT pipeline set, for each combination
 * of emissive, clipped and hand flags. Pipelines and OIT sets are cached per flag combination, and
 * render types per combination plus texture. Clearing textures drops only the render types, so the
 * next lookup rebuilds them from the cached pipelines.
 */
package com.tacz.guns.client.particle.bedrock.particle.world;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleDescription;
import com.tacz.guns.client.render.FlashMaterials;
import com.tacz.guns.client.render.OitMaterials;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopeMaskTextureHandle;
import com.tacz.guns.client.render.scope.ScopePipelinePrewarm;
import com.tacz.guns.compat.iris.IrisCompat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class SnowstormMaterials {
    /**
     * Flag combination that selects a pipeline: emissive shading, a scope-mask clip, and hand
     * rather than world rendering.
     */
    private record Pass(boolean emissive, boolean clipped, boolean hand) {
    }

    private record Key(Pass pass, Identifier texture) {
    }

    /**
     * These two caches are keyed without the texture, so `clearTextures` keeps them.
     */
    private static final Map<Pass, RenderPipeline> PIPELINES = new HashMap<>();
    private static final Map<Pass, OitPipelineSet> OIT = new HashMap<>();
    /**
     * One render type per pass and texture, because each one binds its texture as Sampler0.
     */
    private static final Map<Key, RenderType> TYPES = new HashMap<>();

    public static RenderType type(ParticleDescription description, boolean clipped, boolean hand) {
        Identifier texture = description.getTexture();
        return switch (description.getMaterial()) {
            case PARTICLES_OPAQUE -> clipped ? ScopeBodyRenderTypes.clipped(texture) : RenderTypes.entityCutout(texture);
            case PARTICLES_ALPHA, PARTICLES_BLEND -> clipped ? ScopeBodyRenderTypes.flashTranslucent(texture) : RenderTypes.entityTranslucent(texture);
            case ENERGY_SWIRL -> FlashMaterials.swirl(texture, clipped, 1);
            case PARTICLES_ADD, PARTICLES_EMISSIVE -> TYPES.computeIfAbsent(
                    new Key(new Pass(description.getMaterial() == ParticleDescription.Material.PARTICLES_EMISSIVE, clipped, hand || clipped), texture), key -> {
                        var builder = RenderSetup.builder(PIPELINES.computeIfAbsent(key.pass, SnowstormMaterials::pipeline)).withTexture("Sampler0", texture)
                                .useLightmap().useOverlay().sortOnUpload().setOitPipelines(OIT.computeIfAbsent(key.pass, SnowstormMaterials::oit));
                        // Clipped types also bind the scope mask texture that the SCOPE_MASK
                        // shader variant samples.
                        if (clipped) builder.withTexture(ScopeBodyRenderTypes.maskSamplerName(), ScopeMaskTextureHandle.ID);
                        return RenderType.create("tacz_snowstorm", builder.createRenderSetup());
                    });
        };
    }

    private static RenderPipeline pipeline(Pass value) {
        // Clipped takes precedence in the name; for example emissive, not clipped, hand gives
        // "snowstorm_emissive_hand".
        String name = "snowstorm_" + (value.emissive ? "emissive" : "add") + (value.clipped ? "_clipped" : value.hand ? "_hand" : "_world");
        Identifier shader = Identifier.parse(value.clipped ? "tacz:core/scope_body" : "minecraft:core/entity");
        // Every variant blends additively, draws both faces and discards fragments below the 0.1
        // alpha cutout.
        var builder = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET).withLocation(Identifier.parse("tacz:pipeline/" + name)).withVertexShader(shader).withFragmentShader(shader)
                .withBindGroupLayout(BindGroupLayouts.SAMPLER1).withCull(false).withShaderDefine("ALPHA_CUTOUT", .1f)
                .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE));
        // Emissive variants skip cardinal lighting and use the default depth state; the others use
        // per-face lighting and a depth state built from the default depth test with its second
        // argument false.
        if (value.emissive) builder.withShaderDefine("EMISSIVE").withShaderDefine("NO_CARDINAL_LIGHTING").withDepthStencilState(DepthStencilState.DEFAULT);
        else builder.withShaderDefine("PER_FACE_LIGHTING").withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false));
        if (value.clipped) builder.withShaderDefine("SCOPE_MASK").withBindGroupLayout(ScopeBodyRenderTypes.maskSamplerLayout());
        var pipeline = builder.build();
        // Iris is told which pipelines are emissive; the others are registered as entity
        // pipelines, passing the hand flag.
        if (value.emissive) IrisCompat.assignEmissivePipeline(pipeline);
        else IrisCompat.assignEntityPipeline(pipeline, value.hand, false);
        ScopePipelinePrewarm.touch(pipeline);
        return pipeline;
    }

    private static OitPipelineSet oit(Pass pass) {
        // The OIT set repeats the forward pipeline's cutout and lighting defines and takes the
        // same name pattern, so both paths shade a pass alike.
        var builder = OitMaterials.additive(OitMaterials.entityBase(pass.clipped, .1f));
        if (pass.emissive) builder.withShaderDefine("EMISSIVE").withShaderDefine("NO_CARDINAL_LIGHTING");
        else builder.withShaderDefine("PER_FACE_LIGHTING");
        String name = "snowstorm_" + (pass.emissive ? "emissive" : "add") + (pass.clipped ? "_clipped" : pass.hand ? "_hand" : "_world");
        return OitMaterials.build(name, builder, true, !pass.emissive);
    }

    public static void clearTextures() {
        TYPES.clear();
    }

    private SnowstormMaterials() {
    }
}
