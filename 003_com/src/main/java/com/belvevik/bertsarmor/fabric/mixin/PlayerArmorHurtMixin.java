/*
 * Calls BallisticArmorEvents.onLivingHurt at the start of Player's own actuallyHurt, so player
 * damage taken through that method reaches the same hurt handler as other living entities.
 */
package com.belvevik.bertsarmor.fabric.mixin;

import com.belvevik.bertsarmor.ballistic.BallisticArmorEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerArmorHurtMixin {
    @Inject(method = "actuallyHurt", at = @At("HEAD"))
    private void bertsarmor$hurt(ServerLevel level, DamageSource source, float amount, CallbackInfo ci) {
        BallisticArmorEvents.onLivingHurt((Player) (Object) this);
    }
}
