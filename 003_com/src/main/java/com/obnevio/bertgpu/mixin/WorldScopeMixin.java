/*
 * After each FeatureRenderDispatcher finishes constructing, stores a new GpuFeatureRenderer in
 * that dispatcher's renderer map under GpuFeatureRenderer.TYPE. InstanceDrawMixin returns that key
 * for OBJ armor submits.
 */
package com.obnevio.bertgpu.mixin;

import com.obnevio.bertgpu.GpuFeatureRenderer;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRendererMap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FeatureRenderDispatcher.class, remap = false)
public abstract class WorldScopeMixin {
    /**
     * The map is mutated through put and never reassigned, so the final field stays as the
     * constructor set it.
     */
    @Shadow
    @Final
    private FeatureRendererMap featureRenderers;

    /* Registered when the dispatcher is constructed. */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void bertgpu$register(CallbackInfo callback) {
        // Running at the constructor's RETURN matters because the final map has been assigned by
        // then; at the head it would still be null.
        this.featureRenderers.put(GpuFeatureRenderer.TYPE, new GpuFeatureRenderer());
    }
}
