/*
 * Replaces the result of AbstractClientPlayer.getFieldOfViewModifier with whatever
 * ClientHooks.getFieldOfViewModifier returns for that player and value.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.util.forge.ClientHooks;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Posts the player's field-of-view modifier to ComputeFovModifierEvent and answers what the listeners leave. */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    /**
     * At RETURN the callback already holds the vanilla modifier, so the hook starts from the final
     * vanilla value; cancellable is needed for setReturnValue.
     */
    @Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
    private void tacz$postFovModifier(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(ClientHooks.getFieldOfViewModifier((AbstractClientPlayer) (Object) this, cir.getReturnValue()));
    }
}
