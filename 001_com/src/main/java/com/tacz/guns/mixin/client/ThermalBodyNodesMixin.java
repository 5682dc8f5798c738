/*
 * Runs ahead of every add call on the model feature renderer's submit storage and passes each
 * model submit node to the thermal scope capture.
 */
package com.tacz.guns.mixin.client;

import com.tacz.guns.client.render.scope.ScopeThermalCapture;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelFeatureRenderer.Storage.class)
abstract class ThermalBodyNodesMixin {
    /** Records each model submit for the thermal scope capture. */
    @Inject(method = "add", at = @At("HEAD"))
    private void tacz$copyBody(RenderType type, SubmitNodeStorage.ModelSubmit<?> node, CallbackInfo ci) {
        // The render type argument is ignored; every node is handed to recordSolid whatever its
        // type, and the injection does not cancel, so the original add still runs afterwards.
        ScopeThermalCapture.recordSolid(node);
    }
}
