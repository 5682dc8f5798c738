/*
 * Cancels OIT draw calls for render types whose name starts with tacz_ and that have no OIT
 * pipeline set. It logs a warning the first time each such name is seen. All other render types,
 * and tacz_ types that do have OIT pipelines, reach the vanilla draw.
 */
package com.tacz.guns.mixin.client;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.tacz.guns.GunMod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips OIT draws of tacz_ render types without OIT pipelines instead of crashing. */
@Mixin(PreparedRenderType.class)
public abstract class PreparedRenderTypeOitGuardMixin {

    /**
     * Names that have already been reported. add returns false for a repeat, so each name is
     * warned about at most once while the static set lives.
     */
    @Unique
    private static final Set<String> TACZ$REPORTED = new HashSet<>();

    @Inject(method = "drawFromBufferOit", at = @At("HEAD"), cancellable = true)
    private void tacz$skipTaczTypeWithoutOit(StagedVertexBuffer.ExecuteInfo info, OitStage stage,
            RenderPass renderPass, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not declared as PreparedRenderType
        // at compile time.
        PreparedRenderType self = (PreparedRenderType) (Object) this;
        // Both conditions must hold. A non-tacz type with a null pipeline set still goes through
        // to the vanilla draw.
        if (self.oitPipelineSet() == null && self.name().startsWith("tacz_")) {
            ci.cancel();
            if (TACZ$REPORTED.add(self.name())) {
                GunMod.LOGGER.warn("[TACZ OIT] Render type {} has no OIT pipelines; its geometry is skipped "
                        + "while Improved Transparency is enabled instead of crashing. Please report this.",
                        self.name());
            }
        }
    }
}
