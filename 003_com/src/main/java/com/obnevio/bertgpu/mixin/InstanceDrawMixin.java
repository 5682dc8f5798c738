/*
 * Overrides featureType on ModelFeatureRenderer.Submit at its start. Submits carrying an
 * ObjArmorHumanoidModel return GpuFeatureRenderer.TYPE, the key under which WorldScopeMixin stores
 * a GpuFeatureRenderer. All other submits fall through and keep their usual type.
 */
package com.obnevio.bertgpu.mixin;

import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.obnevio.bertgpu.GpuFeatureRenderer;

import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes model submits whose model is a Bert OBJ armor model to the GPU feature renderer type.
 */
@Mixin(value = ModelFeatureRenderer.Submit.class, remap = false)
public abstract class InstanceDrawMixin {
    @Inject(method = "featureType", at = @At("HEAD"), cancellable = true, remap = false)
    private void bertgpu$feature(CallbackInfoReturnable<FeatureRendererType<?>> callback) {
        // The cast through Object is needed because the mixin class is not a Submit at compile
        // time, although at runtime this is the Submit instance.
        if (((ModelFeatureRenderer.Submit<?>) (Object) this).model()
                instanceof ObjArmorHumanoidModel<?>) {
            callback.setReturnValue(GpuFeatureRenderer.TYPE);
        }
    }
}
