/*
 * Rebuilds an entity model submit so it draws with a dedicated thermal coverage pipeline while
 * keeping its Sampler0 texture, pose, model and state. The texture is read from the submit's
 * render setup through mixin accessors. Render types are cached per texture identifier in a static
 * map until clear empties it.
 */
package com.tacz.guns.client.render.scope;

import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.mixin.client.ThermalRenderSetupAccessor;
import com.tacz.guns.mixin.client.ThermalRenderTypeAccessor;
import com.tacz.guns.mixin.client.ThermalTextureBindingAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Reconstructs an entity's authored coverage from its submitted material. */
final class ScopeThermalMaterial {
    /**
     * Built on the entity snippet with custom shaders, emissive, no-overlay and
     * no-cardinal-lighting defines, and culling off so both faces of a model are drawn.
     */
    private static final RenderPipeline COVERAGE = RenderPipeline
            .builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.parse("tacz:pipeline/thermal_coverage"))
            .withVertexShader(Identifier.parse("tacz:core/scope_body"))
            .withFragmentShader(Identifier.parse("tacz:core/thermal_coverage"))
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withCull(false)
            .build();
    /**
     * One render type per distinct texture identifier, growing until clear.
     */
    private static final Map<Identifier, RenderType> TYPES = new HashMap<>();

    private ScopeThermalMaterial() {
    }

    static ModelFeatureRenderer.Submit<?> coverage(ModelFeatureRenderer.Submit<?> submit) {
        RenderSetup setup =
                ((ThermalRenderTypeAccessor) (Object) submit.renderType())
                        .tacz$thermalSetup();
        Object binding = ((ThermalRenderSetupAccessor) (Object) setup)
                .tacz$thermalTextures().get("Sampler0");
        // With no Sampler0 entry or a binding of another kind, the original submit is returned and
        // recorded with its own material.
        if (!(binding instanceof ThermalTextureBindingAccessor texture)) {
            return submit;
        }
        // computeIfAbsent builds the render type only the first time a texture is seen.
        RenderType type = TYPES.computeIfAbsent(
                texture.tacz$thermalTexture(),
                location -> RenderType.create(
                        "tacz_thermal_coverage",
                        RenderSetup.builder(COVERAGE)
                                .withTexture("Sampler0", location)
                                .createRenderSetup()));
        return copy(submit, type);
    }

    /**
     * Copies every field of the source except the render type, which is replaced.
     */
    private static <S> ModelFeatureRenderer.Submit<S> copy(
            ModelFeatureRenderer.Submit<S> source, RenderType type) {
        return new ModelFeatureRenderer.Submit<>(
                type,
                source.pose(),
                source.model(),
                source.state(),
                source.lightCoords(),
                source.overlayCoords(),
                source.tintedColor(),
                source.uvMapping(),
                source.sheetedDecalPose());
    }

    /**
     * Called from ScopeThermalCapture.close, so render types are rebuilt after the capture is shut
     * down.
     */
    static void clear() {
        TYPES.clear();
    }
}
