/*
 * Forwards living-entity hurt, death and death-loot events to BallisticArmorEvents. It injects at
 * the start of actuallyHurt and die, and around dropAllDeathLoot.
 */
package com.belvevik.bertsarmor.fabric.mixin;

import com.belvevik.bertsarmor.ballistic.BallisticArmorEvents;
import com.belvevik.bertsarmor.fabric.PersistentArmorData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingArmorMixin {
    @Inject(method = "actuallyHurt", at = @At("HEAD"))
    private void bertsarmor$hurt(ServerLevel level, DamageSource source, float amount, CallbackInfo ci) {
        BallisticArmorEvents.onLivingHurt((LivingEntity) (Object) this);
    }

    @Inject(method = "die", at = @At("HEAD"))
    private void bertsarmor$die(DamageSource source, CallbackInfo ci) {
        BallisticArmorEvents.onLivingDeath((LivingEntity) (Object) this);
    }

    /**
     * Opening the capture here lets the spawnAtLocation hook in EntityArmorDataMixin collect every
     * item dropped during death loot.
     */
    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"))
    private void bertsarmor$startDrops(ServerLevel level, DamageSource source, CallbackInfo ci) {
        ((PersistentArmorData) this).bertsarmor$beginDrops();
    }

    /**
     * This runs after all loot has spawned, so the handler receives the complete captured list and
     * the capture is closed before any later drops.
     */
    @Inject(method = "dropAllDeathLoot", at = @At("RETURN"))
    private void bertsarmor$finishDrops(ServerLevel level, DamageSource source, CallbackInfo ci) {
        BallisticArmorEvents.onLivingDrops((LivingEntity) (Object) this, ((PersistentArmorData) this).bertsarmor$endDrops());
    }
}
