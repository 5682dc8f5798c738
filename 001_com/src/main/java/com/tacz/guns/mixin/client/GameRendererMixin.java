/*
 * Forwards four points of GameRenderer to events. A render tick is posted first in each frame. The
 * field of view is replaced by the event's result. Inside renderItemInHand the view bobbing call
 * is wrapped and can be skipped, and the pose stack is handed to listeners just before the hands
 * and held items are drawn.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.simplebedrockmodel.api.event.RenderTickEvent;
import cn.syvenia.simplebedrockmodel.api.event.ViewportEvent;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.event.BeforeRenderHandEvent;
import com.tacz.guns.api.client.event.RenderItemInHandBobEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Posts the frame's events: the render tick at the start of a frame, the field of view, and around
 * the first-person hands the view bobbing (which a listener may skip) and the hands' pose stack.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * HEAD of render, so listeners run before anything of the frame is drawn.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void tacz$postRenderTick(CallbackInfo ci) {
        RenderTickEvent.post(Minecraft.getInstance());
    }

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void tacz$postFov(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        // The vanilla field of view is passed in and replaced by the event's result, cast to float
        // because post returns a wider type.
        cir.setReturnValue((float) ViewportEvent.ComputeFov.post(camera, partialTick, cir.getReturnValue(), useFovSetting));
    }

    /**
     * WrapWithCondition runs the vanilla bobView call only when this method returns true, so when
     * postView reports true the bobbing is skipped for that frame.
     */
    @WrapWithCondition(method = "renderItemInHand", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/GameRenderer;bobView(Lcom/mojang/blaze3d/vertex/PoseStack;F)V"))
    private boolean tacz$postViewBobbing(GameRenderer renderer, PoseStack poseStack, float partialTick) {
        return !RenderItemInHandBobEvent.postView();
    }

    @Inject(method = "renderItemInHand", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderHandsWithItems"))
    private void tacz$postBeforeHands(CallbackInfo ci, @Local PoseStack poseStack) {
        BeforeRenderHandEvent.post(poseStack);
    }
}
