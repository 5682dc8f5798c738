/*
 * Puts events ahead of Minecraft's attack click, use click and swap-hands key. The attack and use
 * events both name the main hand and differ by the number passed first and the key mapping; a
 * canceled event stops the vanilla method at its start.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.api.event.InputEvent;

import com.tacz.guns.api.client.event.SwapItemWithOffHand;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Posts the player's clicks to InputEvent.InteractionKeyMappingTriggered (a canceled click does
 * nothing), and the swap-hands key to SwapItemWithOffHand before the swap is sent.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /**
     * startAttack returns whether an attack happened, so a canceled click returns false before any
     * vanilla attack logic runs.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void tacz$postAttackClick(CallbackInfoReturnable<Boolean> cir) {
        Minecraft minecraft = (Minecraft) (Object) this;
        if (InputEvent.InteractionKeyMappingTriggered.post(0, minecraft.options.keyAttack, InteractionHand.MAIN_HAND).isCanceled()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * startUseItem returns nothing, so a canceled click just cancels the call.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void tacz$postUseClick(CallbackInfo ci) {
        Minecraft minecraft = (Minecraft) (Object) this;
        if (InputEvent.InteractionKeyMappingTriggered.post(1, minecraft.options.keyUse, InteractionHand.MAIN_HAND).isCanceled()) {
            ci.cancel();
        }
    }

    /**
     * Injected where handleKeybinds reads the SWAP_ITEM_WITH_OFFHAND constant, just before the
     * swap action is sent; this injection is not cancellable, so the swap still goes ahead after
     * the event.
     */
    @Inject(method = "handleKeybinds", at = @At(value = "FIELD",
            target = "Lnet/minecraft/network/protocol/game/ServerboundPlayerActionPacket$Action;SWAP_ITEM_WITH_OFFHAND:Lnet/minecraft/network/protocol/game/ServerboundPlayerActionPacket$Action;"))
    private void tacz$postSwapHands(CallbackInfo ci) {
        SwapItemWithOffHand.post();
    }
}
