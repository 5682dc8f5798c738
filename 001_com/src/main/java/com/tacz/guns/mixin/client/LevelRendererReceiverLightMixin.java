/*
 * Wraps LevelRenderer.submitFeatures so that the whole original call runs inside
 * WorldFlashFrame.submitWorld, which also receives the level render state.
 */
package com.tacz.guns.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.tacz.guns.client.render.light.WorldFlashFrame;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;

/** Runs world feature submission through the flash frame. */
@Mixin(LevelRenderer.class)
abstract class LevelRendererReceiverLightMixin {

    @WrapMethod(method = "submitFeatures")
    private void tacz$worldFlash(LevelRenderState state, SubmitNodeCollector collector, boolean renderOutline,
                                 Operation<Void> original) {
        // The lambda forwards the same three arguments unchanged. Whether and when the original
        // submission runs is decided by submitWorld.
        WorldFlashFrame.submitWorld(state, () -> original.call(state, collector, renderOutline));
    }
}
