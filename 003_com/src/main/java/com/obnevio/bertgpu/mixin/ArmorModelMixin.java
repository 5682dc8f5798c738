/*
 * Intercepts every Model.renderToBuffer call at its start. When the model is an
 * ObjArmorHumanoidModel, it draws through renderObjToBuffer instead, timing that draw with
 * GpuBench, then cancels the call so the normal model path does not render as well. Other models
 * continue unchanged.
 */
package com.obnevio.bertgpu.mixin;

import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.obnevio.bertgpu.GpuBench;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Model.class, remap = false)
public abstract class ArmorModelMixin {
    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true, remap = false)
    private void bertgpu$renderObj(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                                   int tint, CallbackInfo ci) {
        if ((Object) this instanceof ObjArmorHumanoidModel<?> model) {
            // The begin/whole pair wraps only the OBJ draw, so the recorded time excludes the
            // cancelled normal path.
            long started = GpuBench.begin();
            model.renderObjToBuffer(pose, consumer, light, overlay, tint);
            GpuBench.whole(started, false);
            ci.cancel();
        }
    }
}
