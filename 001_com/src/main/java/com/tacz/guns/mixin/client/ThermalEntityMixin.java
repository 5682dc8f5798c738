/*
 * Feeds entity rendering into the thermal scope capture and the native muzzle effects. After each
 * entity's render state is extracted, both receive the entity and the new state. Each submit call
 * is bracketed by beginEntity and endEntity on both. The value each begin returns is handed back
 * to the matching end call.
 */
package com.tacz.guns.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.render.scope.ScopeThermalCapture;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks entity extraction and submission for thermal scope capture and muzzle effects.
 */
@Mixin(EntityRenderDispatcher.class)
abstract class ThermalEntityMixin {

    @Inject(method = "extractEntity", at = @At("RETURN"))
    private void tacz$readHeatTags(
            Entity entity, float partialTick, CallbackInfoReturnable<EntityRenderState> cir) {
        // The return value is the EntityRenderState that extractEntity just built for this entity.
        ScopeThermalCapture.extracted(entity, cir.getReturnValue());
        NativeMuzzleEffects.extracted(entity, cir.getReturnValue());
    }

    @WrapMethod(method = "submit")
    private void tacz$scopeThermalBody(
            EntityRenderState state, CameraRenderState camera, double x, double y, double z,
            PoseStack pose, SubmitNodeCollector out, Operation<Void> original) {
        int muzzleOwner = NativeMuzzleEffects.beginEntity(state);
        boolean previous = ScopeThermalCapture.beginEntity(state);
        // The end calls sit in finally, so they still run if the original submit throws. This
        // keeps the capture state from carrying over to the next entity.
        try {
            original.call(state, camera, x, y, z, pose, out);
        } finally {
            // The end calls run in reverse order of the begin calls.
            ScopeThermalCapture.endEntity(previous);
            NativeMuzzleEffects.endEntity(muzzleOwner);
        }
    }
}
