/*
 * Swaps recognised entity body render types (cutout, translucent, or the scope's clipped body) for
 * illuminated variants that skip cardinal lighting and back-face culling. forBody reads the type's
 * Sampler0 texture through mixin accessors and classifies the type. It then returns a cached
 * RenderType keyed by body kind, hand or world, texture and outline flag. Pipelines are cached
 * separately per body kind and hand, so at most six are ever built. clearTextures drops only the
 * RenderType cache; pipelines and the OIT set persist for the life of the class.
 */
package com.tacz.guns.client.model.bedrock;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopeMaskTextureHandle;
import com.tacz.guns.client.render.scope.ScopePipelinePrewarm;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.mixin.client.ThermalRenderSetupAccessor;
import com.tacz.guns.mixin.client.ThermalRenderTypeAccessor;
import com.tacz.guns.mixin.client.ThermalTextureBindingAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class IlluminatedMaterials {
    /**
     * The body kind selects the blend state, the pipeline name, and whether the scope mask sampler
     * is bound.
     */
    private enum Body {
        CUTOUT,
        TRANSLUCENT,
        CLIPPED
    }

    /**
     * Key of the pipeline cache: three body kinds times hand or world gives at most six pipelines.
     */
    private record Pass(Body body, boolean hand) {
    }

    /**
     * Each distinct pass, texture and outline combination maps to exactly one illuminated
     * RenderType.
     */
    private record Key(Pass pass, Identifier texture, boolean outline) {
    }

    private static final Map<Pass, RenderPipeline> PIPELINES = new HashMap<>();
    private static final Map<Key, RenderType> TYPES = new HashMap<>();

    /**
     * For example, entityCutout(tex, false) with hand true becomes Key(Pass(CUTOUT, true), tex,
     * false); it is built on first use and the same instance is returned afterwards. Unrecognised
     * types, or types without a readable Sampler0 texture, come back unchanged.
     */
    public static RenderType forBody(RenderType original, boolean hand) {
        // World bodies keep their original type during the Iris shadow pass.
        if (!hand && IrisCompat.isRenderShadow()) return original;
        Identifier texture = texture(original);
        Body body = classify(original, texture);
        if (body == null) return original;
        return TYPES.computeIfAbsent(new Key(new Pass(body, hand), texture, original.outline().isPresent()), IlluminatedMaterials::create);
    }

    /**
     * Returns null when Sampler0 is unbound or its binding is not a texture binding exposed by the
     * accessor.
     */
    private static Identifier texture(RenderType type) {
        RenderSetup setup = ((ThermalRenderTypeAccessor) type).tacz$thermalSetup();
        Object binding = ((ThermalRenderSetupAccessor) setup).tacz$thermalTextures().get("Sampler0");
        return binding instanceof ThermalTextureBindingAccessor sampler ? sampler.tacz$thermalTexture() : null;
    }

    /**
     * Matching requires both the vanilla pipeline and the very instance the vanilla factory
     * returns for the same texture and outline. A type that shares the pipeline but has other
     * settings is therefore rejected here. Cutout is checked first, then translucent, then the
     * scope's clipped body.
     */
    private static Body classify(RenderType original, Identifier texture) {
        if (texture == null) return null;
        boolean outline = original.outline().isPresent();
        if (original.pipeline() == RenderPipelines.ENTITY_CUTOUT
                && original == RenderTypes.entityCutout(texture, outline)) {
            return Body.CUTOUT;
        }
        if (original.pipeline() == RenderPipelines.ENTITY_TRANSLUCENT
                && original == RenderTypes.entityTranslucent(texture, outline)) {
            return Body.TRANSLUCENT;
        }
        return ScopeBodyRenderTypes.isClippedBody(original, texture) ? Body.CLIPPED : null;
    }

    /// The albedo texture when `type` is one of the recognised body types (cutout,
    /// translucent or clipped scope body), otherwise null.
    public static Identifier bodyTexture(RenderType type) {
        Identifier texture = texture(type);
        return classify(type, texture) == null ? null : texture;
    }

    /// The translucent body of `texture`, run through the illumination substitution
    /// when `original` already uses one of the illuminated pipelines.
    public static RenderType preview(RenderType original, Identifier texture) {
        // A pipeline found among the cached values means `original` was produced by forBody. The
        // preview then takes the world variant, whatever pass produced `original`.
        RenderType translucent = RenderTypes.entityTranslucent(texture);
        return PIPELINES.containsValue(original.pipeline()) ? forBody(translucent, false) : translucent;
    }

    /**
     * The pipeline is created lazily on the first type that needs its pass.
     */
    private static RenderType create(Key key) {
        RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(
                PIPELINES.computeIfAbsent(key.pass, IlluminatedMaterials::pipeline))
                .withTexture("Sampler0", key.texture)
                .useOverlay()
                .useLightmap();
        // Clipped bodies get the mask texture but none of the crumbling, outline or sorting
        // settings.
        if (key.pass.body == Body.CLIPPED) {
            // Clipped scope bodies additionally sample the scope mask.
            setup.withTexture(ScopeBodyRenderTypes.maskSamplerName(), ScopeMaskTextureHandle.ID);
        } else {
            setup.affectsCrumbling();
            if (key.outline) {
                setup.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE);
            }
            if (key.pass.body == Body.TRANSLUCENT) {
                // Translucent bodies are sorted on upload and routed through the custom OIT set.
                setup.sortOnUpload().setOitPipelines(Translucent.OIT);
            }
        }
        // Every variant shares one name; types are told apart only by their setup.
        return RenderType.create("tacz_illuminated_body", setup.createRenderSetup());
    }

    /**
     * Pass(TRANSLUCENT, false) yields the name "illuminated_translucent_world" and location
     * tacz:pipeline/illuminated_translucent_world. A clipped hand pass yields
     * "scope_body_illuminated_hand".
     */
    private static RenderPipeline pipeline(Pass pass) {
        boolean clipped = pass.body == Body.CLIPPED;
        String base = clipped ? "scope_body_illuminated"
                : pass.body == Body.TRANSLUCENT ? "illuminated_translucent" : "illuminated_cutout";
        String name = base + (pass.hand ? "_hand" : "_world");
        RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("tacz", "pipeline/" + name))
                .withShaderDefine("ALPHA_CUTOUT", 0.1F)
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
                .withCull(false)
                .withColorTargetState(pass.body == Body.TRANSLUCENT ? new ColorTargetState(BlendFunction.TRANSLUCENT) : ColorTargetState.DEFAULT);
        // Clipped passes replace the entity shaders with the scope body shader and add the mask
        // define and bind group layout.
        if (clipped) {
            Identifier shader = Identifier.fromNamespaceAndPath("tacz", "core/scope_body");
            builder.withVertexShader(shader)
                    .withFragmentShader(shader)
                    .withShaderDefine("SCOPE_MASK")
                    .withBindGroupLayout(ScopeBodyRenderTypes.maskSamplerLayout());
        }
        RenderPipeline result = builder.build();
        // Runs once per pass, because the result is kept in PIPELINES and that map is never
        // cleared.
        IrisCompat.assignEntityPipeline(result, pass.hand, true);
        ScopePipelinePrewarm.touch(result);
        return result;
    }

    /// OIT pipelines for translucent illuminated bodies: vanilla's entity depth-bounds and
    /// transmittance passes plus an accumulate pass without cardinal lighting or culling.
    private static final class Translucent {
        private static final OitPipelineSet OIT =
                new OitPipelineSet(
                        RenderPipelines.OIT_ENTITY.depthBoundsPipeline(),
                        RenderPipelines.OIT_ENTITY.transmittancePipeline(),
                        RenderPipeline.builder(RenderPipelines.OIT_ENTITY_SNIPPET,
                                        RenderPipelines.OIT_ACCUMULATE_SNIPPET)
                                .withLocation(Identifier.fromNamespaceAndPath("tacz", "pipeline/oit_illuminated_body"))
                                .withCull(false)
                                .withShaderDefine("NO_CARDINAL_LIGHTING")
                                .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
                                .withBindGroupLayout(BindGroupLayouts.SAMPLER2)
                                .build());
    }

    /**
     * Only types are dropped; rebuilt types reuse the existing pipelines.
     */
    public static void clearTextures() {
        TYPES.clear();
    }

    private IlluminatedMaterials() {
    }
}
