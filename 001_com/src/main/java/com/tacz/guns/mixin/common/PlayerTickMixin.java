/*
 * Posts PlayerTickEvent.Pre at the start of Player.tick, for each Player instance that ticks.
 */
package com.tacz.guns.mixin.common;

import cn.syvenia.tacz.api.event.PlayerTickEvent;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts the start of each player's tick to {@link PlayerTickEvent#START}. */
@Mixin(Player.class)
public abstract class PlayerTickMixin {
    /**
     * HEAD, so listeners run before any of the vanilla tick logic.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void tacz$postTickStart(CallbackInfo ci) {
        PlayerTickEvent.Pre.post((Player) (Object) this);
    }
}
