/*
 * Links the projection matrices built by the cached perspective buffer to the GPU slices it hands
 * out. Each newly built matrix is recorded in ScopeProjection against this buffer instance. Each
 * returned slice is then paired with the matrix last recorded for the same instance, so a slice
 * can only be paired after a matrix has been built.
 */
package com.tacz.guns.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.tacz.guns.client.render.scope.ScopeProjection;

import net.minecraft.client.renderer.CachedPerspectiveProjectionMatrixBuffer;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the projection matrix behind each buffer slice handed out by the
 * cached projection, so the scope can keep a CPU copy of it.
 */
@Mixin(CachedPerspectiveProjectionMatrixBuffer.class)
abstract class CachedPerspectiveProjectionMixin {
    /**
     * Runs at RETURN so the slice just handed out can be read from the callback.
     */
    @Inject(method = "getBuffer", at = @At("RETURN"))
    private void tacz$rememberProjectionSlice(CallbackInfoReturnable<GpuBufferSlice> cir) {
        Matrix4fc matrix = ScopeProjection.lastOf(this);
        // When no matrix is recorded for this instance, the slice is left unpaired.
        if (matrix != null) {
            ScopeProjection.uploaded(cir.getReturnValue(), matrix);
        }
    }

    /**
     * Runs at RETURN so the finished matrix can be read from the callback.
     */
    @Inject(method = "createProjectionMatrix", at = @At("RETURN"))
    private void tacz$mirrorProjection(int width, int height, float fov,
                                       CallbackInfoReturnable<Matrix4f> cir) {
        Matrix4f matrix = cir.getReturnValue();
        if (matrix != null) {
            ScopeProjection.mirrored(this, matrix);
        }
    }
}
