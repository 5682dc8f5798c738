/*
 * Hooks the end of LivingEntityRenderer.submit and posts the entity's render state, the renderer's
 * model, the pose stack and the node collector, so listeners can submit their own draws for the
 * same entity.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.api.event.RenderLivingEvent;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts each living entity to RenderLivingEvent.POST once its renderer has submitted it. */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    /**
     * TAIL runs after the entity's own nodes are in the collector; the cast to the wildcard
     * renderer type is only there to reach getModel.
     */
    @Inject(method = "submit", at = @At("TAIL"))
    private void tacz$postLivingSubmitted(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                          CameraRenderState camera, CallbackInfo ci) {
        RenderLivingEvent.Post.post(state, ((LivingEntityRenderer<?, ?, ?>) (Object) this).getModel(), poseStack, collector);
    }
}
