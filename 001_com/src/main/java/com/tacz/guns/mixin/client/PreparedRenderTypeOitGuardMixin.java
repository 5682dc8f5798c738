package com.tacz.guns.mixin.client;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.tacz.guns.client.render.OitDrawGuard;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips OIT draws of tacz_ render types without OIT pipelines instead of crashing. */
@Mixin(PreparedRenderType.class)
public abstract class PreparedRenderTypeOitGuardMixin {

    @Inject(method = "drawFromBufferOit", at = @At("HEAD"), cancellable = true)
    private void tacz$skipTaczTypeWithoutOit(StagedVertexBuffer.ExecuteInfo info, OitStage stage,
            RenderPass renderPass, CallbackInfo ci) {
        if (OitDrawGuard.skip((PreparedRenderType) (Object) this)) {
            ci.cancel();
        }
    }
}
