/*
 * Chooses and memoizes the render type for each muzzle-flash layer (swirl, strip, reflection, lit
 * surface). When no shader pack is active, swirl and legacyStrip return vanilla or scope-clipped
 * types directly, while reflection and surface always take the emissive path in type(). That path
 * builds a RenderType per layer, clip state, texture and UV offset. It shares one pipeline and one
 * OIT pipeline set per layer and clip pair, built lazily in pipeline() and oit(). clearTextures()
 * empties only the render-type cache, so the next call rebuilds types on top of the still-cached
 * pipelines.
 */
package com.tacz.guns.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopeMaskTextureHandle;
import com.tacz.guns.client.render.scope.ScopePipelinePrewarm;
import com.tacz.guns.compat.iris.IrisCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

/**
 * Memoized render types for the muzzle flash elements. Without an active shader pack the vanilla (or
 * scope-clipped) render types are used; with one, emissive entity pipelines with OIT variants are built
 * per layer and cached.
 */
public final class FlashMaterials {
    /**
     * Texture and UV offset sit in Key and not in Pass, so textures and offsets share pipelines
     * but each combination gets its own RenderType.
     */
    private record Key(Pass pass, Identifier texture, int uvOffset) {}
    private record Pass(Layer layer, boolean clipped) {}
    private enum Layer { SWIRL, STRIP, REFLECTION, SURFACE }

    /**
     * Pipelines and OIT sets are keyed by Pass, so there are at most eight of each: four layers
     * times clipped or not.
     */
    private static final Map<Pass, RenderPipeline> PIPELINES = new HashMap<>();
    private static final Map<Pass, OitPipelineSet> OIT = new HashMap<>();
    private static final Map<Key, RenderType> TYPES = new HashMap<>();

    /**
     * The one uvOffset is used as both the U and the V offset, and under a shader pack each
     * distinct value adds another entry to TYPES.
     */
    public static RenderType swirl(Identifier texture, boolean clipped, int uvOffset) {
        // No active shader pack: use the vanilla render types.
        if (!IrisCompat.hasActiveIrisPack()) return clipped
            ? ScopeBodyRenderTypes.swirlClipped(texture, uvOffset) : RenderTypes.energySwirl(texture, uvOffset, uvOffset);
        return type(Layer.SWIRL, texture, clipped, uvOffset);
    }

    /**
     * The offset is fixed at 0, so under a shader pack there is one type per texture and clip
     * state.
     */
    public static RenderType legacyStrip(Identifier texture, boolean clipped) {
        // No active shader pack: use the vanilla render types.
        if (!IrisCompat.hasActiveIrisPack()) return clipped
            ? ScopeBodyRenderTypes.flashTranslucent(texture) : RenderTypes.entityTranslucent(texture);
        return type(Layer.STRIP, texture, clipped, 0);
    }

    /**
     * Never clipped and never routed to a vanilla type, so it is built by type() even without a
     * shader pack.
     */
    public static RenderType reflection(Identifier texture) { return type(Layer.REFLECTION, texture, false, 0); }
    public static RenderType surface() {return surface(SURFACE_TEXTURE);}

    public static RenderType surface(Identifier albedo) {
        return type(Layer.SURFACE, albedo, false, 0);
    }

    private static final Identifier SURFACE_TEXTURE = Identifier.parse("tacz:textures/effect/surface_white.png");

    /**
     * The PIPELINES and OIT lookups inside the mapping function touch maps other than TYPES, so
     * nesting them inside TYPES.computeIfAbsent is allowed.
     */
    private static RenderType type(Layer layer, Identifier texture, boolean clipped, int uvOffset) {
        return TYPES.computeIfAbsent(new Key(new Pass(layer, clipped), texture, uvOffset), key -> {
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(PIPELINES.computeIfAbsent(key.pass, FlashMaterials::pipeline))
                .withTexture("Sampler0", texture).useLightmap();
            if (layer != Layer.SURFACE) setup.sortOnUpload();
            setup.setOitPipelines(OIT.computeIfAbsent(key.pass, FlashMaterials::oit));
            // Only SURFACE gets the overlay, matching pipeline(), where only SURFACE omits
            // NO_OVERLAY and binds SAMPLER1, and oit(), which passes overlay=true only for
            // SURFACE.
            if (layer == Layer.SURFACE) setup.useOverlay();
            // The mask texture must stay paired with the SCOPE_MASK define and the mask sampler
            // layout that pipeline() adds for clipped passes.
            if (clipped) setup.withTexture(ScopeBodyRenderTypes.maskSamplerName(), ScopeMaskTextureHandle.ID);
            // The offset transform only has an effect because pipeline() and oit() add
            // APPLY_TEXTURE_MATRIX for SWIRL alone.
            if (layer == Layer.SWIRL) setup.setTextureTransform(new TextureTransform.OffsetTextureTransform(uvOffset, uvOffset));
            // The name depends only on the layer, so types for different textures, offsets or clip
            // states share a name.
            return RenderType.create("tacz_muzzle_" + layer.name().toLowerCase(Locale.ROOT), setup.createRenderSetup());
        });
    }

    /**
     * A clipped pass swaps the entity shader for the scope body shader. For example, a clipped
     * SWIRL gets the location tacz:pipeline/muzzle_swirl_clipped. SURFACE uses an alpha cutout of
     * 0.001 instead of 0.1, and STRIP alone blends translucently while the other layers start
     * additive.
     */
    private static RenderPipeline pipeline(Pass pass) {
        Identifier shader = Identifier.parse(pass.clipped ? "tacz:core/scope_body" : "minecraft:core/entity");
        String name = pass.layer.name().toLowerCase(Locale.ROOT) + (pass.clipped ? "_clipped" : "");
        RenderPipeline.Builder builder = RenderPipeline.builder(new RenderPipeline.Snippet[]{ RenderPipelines.ENTITY_SNIPPET })
            .withLocation(Identifier.parse("tacz:pipeline/muzzle_" + name))
            .withVertexShader(shader).withFragmentShader(shader)
            .withCull(false).withShaderDefine("ALPHA_CUTOUT", pass.layer == Layer.SURFACE ? 0.001F : 0.1F)
            .withShaderDefine("EMISSIVE").withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(new ColorTargetState(pass.layer == Layer.STRIP ? BlendFunction.TRANSLUCENT : BlendFunction.ADDITIVE));
        if (pass.layer != Layer.SURFACE) builder.withShaderDefine("NO_OVERLAY");
        // For SURFACE, depth writes are turned off while the default depth test is kept, and the
        // later withColorTargetState replaces the target chosen above with an explicit four-factor
        // blend.
        if (pass.layer == Layer.SURFACE) builder.withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
            .withColorTargetState(new ColorTargetState(new BlendFunction(
                BlendFactor.SRC_ALPHA, BlendFactor.ONE, BlendFactor.ZERO, BlendFactor.ONE)));
        if (pass.layer == Layer.SWIRL) builder.withShaderDefine("APPLY_TEXTURE_MATRIX");
        // EQUAL depth with no writes restricts reflections to pixels whose depth exactly matches
        // what is already in the buffer.
        if (pass.layer == Layer.REFLECTION) builder.withDepthStencilState(new DepthStencilState(CompareOp.EQUAL, false));
        if (pass.clipped) builder.withShaderDefine("SCOPE_MASK").withBindGroupLayout(ScopeBodyRenderTypes.maskSamplerLayout());
        RenderPipeline pipeline = builder.build();
        IrisCompat.assignEmissivePipeline(pipeline);
        ScopePipelinePrewarm.touch(pipeline);
        return pipeline;
    }

    /**
     * Mirrors pipeline() for the OIT path: same cutout values, same EMISSIVE,
     * NO_CARDINAL_LIGHTING, NO_OVERLAY and APPLY_TEXTURE_MATRIX rules, and the overlay flag only
     * for SURFACE. The name gets the tacz_ prefix inside OitMaterials.build.
     */
    private static OitPipelineSet oit(Pass pass) {
        RenderPipeline.Builder base = OitMaterials.entityBase(pass.clipped, pass.layer == Layer.SURFACE ? 0.001F : 0.1F)
            .withShaderDefine("EMISSIVE").withShaderDefine("NO_CARDINAL_LIGHTING");
        boolean overlay = pass.layer == Layer.SURFACE;
        if (!overlay) base.withShaderDefine("NO_OVERLAY");
        if (pass.layer == Layer.SWIRL) base.withShaderDefine("APPLY_TEXTURE_MATRIX");
        // Every layer except STRIP is additive, matching the ADDITIVE versus TRANSLUCENT choice in
        // pipeline(). The return value is ignored because the builder is used in place, as with
        // the other builder calls here.
        if (pass.layer != Layer.STRIP) OitMaterials.additive(base);
        return OitMaterials.build("muzzle_" + pass.layer.name().toLowerCase(Locale.ROOT)
            + (pass.clipped ? "_clipped" : ""), base, overlay, false);
    }

    /** Drops the cached render types; pipelines stay cached. */
    public static void clearTextures() { TYPES.clear(); }

    private FlashMaterials() {}
}
