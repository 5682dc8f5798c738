/*
 * Wraps MouseHandler.onButton with two events carrying the button, the action and the modifier
 * keys: one before vanilla handling that can stop it, one after.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.api.event.InputEvent;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts each mouse button event to {@link InputEvent.MouseButton}: Pre, which may cancel it, and Post. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    /**
     * Canceling at HEAD returns from onButton at once, so the TAIL injection below never runs and
     * no Post event is posted for a canceled press.
     */
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void tacz$postButtonPre(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        if (InputEvent.MouseButton.postPre(info.button(), action, info.modifiers())) {
            ci.cancel();
        }
    }

    @Inject(method = "onButton", at = @At("TAIL"))
    private void tacz$postButton(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        InputEvent.MouseButton.postPost(info.button(), action, info.modifiers());
    }
}
