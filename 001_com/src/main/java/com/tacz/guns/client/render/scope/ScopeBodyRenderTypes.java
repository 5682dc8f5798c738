/*
 * Builds and caches render types for scope geometry and its pipelines. A type is made once for
 * each combination of kind, texture and UV offset. A pipeline is made once for each kind and is
 * shared by every texture of that kind. Every kind except EMISSIVE samples the scope mask texture
 * and is compiled with the SCOPE_MASK define. Callers are expected to check maskReadyForViewmodel
 * before drawing the clipped types. Each new pipeline is registered with the Iris compatibility
 * layer and queued for precompilation.
 */
package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.config.client.RenderConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

/**
 * Render types for geometry clipped to the scope mask (drawn only where the lens is, for the
 * viewmodel seen through a scope) and the emissive types of reticles and beams. One type per kind and
 * texture, built on first use.
 */
public final class ScopeBodyRenderTypes {
    private static final String MASK_SAMPLER = "ScopeMaskSampler";
    private static final BindGroupLayout MASK_LAYOUT = new BindGroupLayout("tacz_scope_mask");
    private static final Identifier SHADER = Identifier.fromNamespaceAndPath("tacz", "core/scope_body");
    /**
     * Keyed by the kind's name, so for example clipped(a) and clipped(b) share one CUTOUT pipeline
     * and differ only in their render setup.
     */
    private static final Map<String, RenderPipeline> PIPELINES = new HashMap<>();
    /**
     * Keyed by List.of(kind, texture, uvOffset), which compares element by element. As an example,
     * swirlClipped(t, 3) and swirlClipped(t, 5) are two entries that share one SWIRL pipeline.
     */
    private static final Map<List<Object>, RenderType> TYPES = new HashMap<>();

    private enum Kind { CUTOUT, TRANSLUCENT, SWIRL, EMISSIVE, RETICLE_EMISSIVE }

    private ScopeBodyRenderTypes() {
    }

    public static String maskSamplerName() {
        return MASK_SAMPLER;
    }

    public static BindGroupLayout maskSamplerLayout() {
        return MASK_LAYOUT;
    }

    /** Whether this frame's mask is ready to clip the viewmodel (or, with false, any first-person geometry). */
    public static boolean maskReadyForViewmodel(boolean viewmodel) {
        // The conditions short-circuit left to right, so syncToMaskTarget, which repoints the mask
        // texture, runs only after every earlier check has passed. With viewmodel false, the check
        // for a viewmodel clip mask is skipped.
        return RenderConfig.SCOPE_MASK_ENABLE.get()
                && !IrisCompat.shouldDisableScopeMaskUnderShaderPack()
                && ScopeMaskRenderer.hasMaskThisFrame()
                && (!viewmodel || ScopeMaskRenderer.isViewmodelClipMaskThisFrame())
                && ScopeMaskTextureHandle.syncToMaskTarget();
    }

    public static RenderType clipped(Identifier texture) {
        return type(Kind.CUTOUT, texture, 0);
    }

    public static RenderType flashTranslucent(Identifier texture) {
        return type(Kind.TRANSLUCENT, texture, 0);
    }

    public static RenderType flashSwirlClipped(Identifier texture) {
        return type(Kind.SWIRL, texture, 0);
    }

    public static RenderType swirlClipped(Identifier texture, int uvOffset) {
        return type(Kind.SWIRL, texture, uvOffset);
    }

    /** Full-bright additive geometry, not clipped. */
    public static RenderType emissive(Identifier texture) {
        return type(Kind.EMISSIVE, texture, 0);
    }

    /** Full-bright additive geometry inside the scope mask. */
    public static RenderType reticleEmissive(Identifier texture) {
        return type(Kind.RETICLE_EMISSIVE, texture, 0);
    }

    /** Whether the type is the clipped body type of this texture. */
    public static boolean isClippedBody(RenderType type, Identifier texture) {
        // This compares references to the cached instance. If clipped(texture) has never been
        // called, get returns null and the answer is false. The key's 0 is boxed exactly as in
        // type(), so the lookup matches.
        return TYPES.get(List.of(Kind.CUTOUT, texture, 0)) == type;
    }

    private static RenderType type(Kind kind, Identifier texture, int uvOffset) {
        // The name below depends only on the kind, so every texture of a kind produces a type with
        // the same name. The cache key, not the name, is what keeps these types apart.
        return TYPES.computeIfAbsent(List.of(kind, texture, uvOffset), key -> {
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(PIPELINES.computeIfAbsent(kind.name(), name -> pipeline(kind)))
                    .withTexture("Sampler0", texture).useLightmap().useOverlay();
            // Only EMISSIVE draws without the mask sampler. Every other kind, including
            // RETICLE_EMISSIVE, is clipped to the lens.
            if (kind != Kind.EMISSIVE) setup.withTexture(MASK_SAMPLER, ScopeMaskTextureHandle.ID);
            // CUTOUT geometry is left unsorted. All blended kinds are sorted on upload so their
            // layers draw in depth order.
            if (kind != Kind.CUTOUT) setup.sortOnUpload();
            // The same offset is applied to both U and V, so an offset of 2 shifts the texture by
            // (2, 2).
            if (kind == Kind.SWIRL) setup.setTextureTransform(new TextureTransform.OffsetTextureTransform(uvOffset, uvOffset));
            return RenderType.create("tacz_scope_body_" + kind.name().toLowerCase(java.util.Locale.ROOT), setup.createRenderSetup());
        });
    }

    private static RenderPipeline pipeline(Kind kind) {
        // Must agree with the mask-sampler choice in type(). A clipped pipeline declares
        // MASK_LAYOUT, which the setup fills with ScopeMaskTextureHandle.ID.
        boolean clipped = kind != Kind.EMISSIVE;
        RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("tacz", "pipeline/scope_body_" + kind.name().toLowerCase(java.util.Locale.ROOT)))
                .withBindGroupLayout(BindGroupLayouts.SAMPLER1).withShaderDefine("ALPHA_CUTOUT", 0.1F).withCull(false);
        if (clipped) {
            builder.withVertexShader(SHADER).withFragmentShader(SHADER).withShaderDefine("SCOPE_MASK")
                    .withBindGroupLayout(MASK_LAYOUT);
        }
        // CUTOUT falls through to default and keeps the blend state it inherits from the entity
        // snippet.
        switch (kind) {
            case TRANSLUCENT -> builder.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
            case SWIRL -> builder.withShaderDefine("EMISSIVE").withShaderDefine("APPLY_TEXTURE_MATRIX")
                    .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE));
            case EMISSIVE, RETICLE_EMISSIVE -> builder.withShaderDefine("EMISSIVE").withShaderDefine("NO_CARDINAL_LIGHTING")
                    .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE));
            default -> {
            }
        }
        RenderPipeline pipeline = builder.build();
        // CUTOUT and TRANSLUCENT are registered as entity pipelines, with the last flag marking
        // translucency. The three emissive kinds are registered as emissive.
        if (kind == Kind.CUTOUT || kind == Kind.TRANSLUCENT) IrisCompat.assignEntityPipeline(pipeline, true, kind == Kind.TRANSLUCENT);
        else IrisCompat.assignEmissivePipeline(pipeline);
        // The pipeline is queued, and ScopePipelinePrewarm.prewarm compiles it at the start of a
        // later main pass.
        ScopePipelinePrewarm.touch(pipeline);
        return pipeline;
    }
}
