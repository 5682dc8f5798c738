package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.api.event.InputEvent;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts each key event of the window to {@link InputEvent.Key} once the game has handled it. */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("TAIL"))
    private void tacz$postKey(long window, int action, KeyEvent event, CallbackInfo ci) {
        InputEvent.Key.post(event.key(), event.scancode(), action, event.modifiers());
    }
}
