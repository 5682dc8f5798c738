/*
 * Hooks the point where the feature render dispatcher finishes its solid-feature pass and hands
 * control to the mesh GPU renderer's world flush at that moment.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.compat.meshloader.render.PolyMeshGpuRenderer;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With require = 0 a missing renderSolidFeatures target does not fail mixin loading; the flush
 * call is then never made.
 */
@Mixin(FeatureRenderDispatcher.class)
public abstract class FeatureRenderDispatcherMixin {
    /**
     * Flushes the queued mesh GPU rendering once the solid features have been rendered.
     */
    @Inject(method = "renderSolidFeatures", at = @At("RETURN"), require = 0)
    private void tacz$consumeMeshGpuWorldFlush(CallbackInfo ci) {
        PolyMeshGpuRenderer.renderAtWorldFlush();
    }
}
