/*
 * Decides whether particles may be clipped by a scope mask this frame. The viewmodel path defers
 * to ScopeBodyRenderTypes. The world path needs first-person play, the mask toggles, no disabling
 * shader pack, aiming progress above 0.35, and last frame's mask state.
 */
package com.tacz.guns.client.render.scope;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.config.client.RenderConfig;

import net.minecraft.client.Minecraft;

/**
 * Shared eligibility test for submitting particles through the world mask or
 * the viewmodel-only weapon mask.
 */
public final class ScopeParticleClipping {
    private ScopeParticleClipping() {
    }

    public static boolean ready(boolean viewmodel) {
        if (viewmodel) {
            return ScopeBodyRenderTypes.maskReadyForViewmodel(true);
        }
        Minecraft mc = Minecraft.getInstance();
        // The && chain short-circuits, so syncToMaskTarget is called only when every earlier check
        // passes.
        return mc.player != null
                && mc.options.getCameraType().isFirstPerson()
                && RenderConfig.SCOPE_MASK_ENABLE.get()
                && !IrisCompat.shouldDisableScopeMaskUnderShaderPack()
                && IClientPlayerGunOperator.fromLocalPlayer(mc.player).getClientAimingProgress(1.0F)
                > 0.35F
                && ScopeMaskRenderer.hadMaskLastFrame()
                && ScopeMaskRenderer.wasViewmodelClipMaskLastFrame()
                && ScopeMaskTextureHandle.syncToMaskTarget();
    }
}
