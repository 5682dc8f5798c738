/*
 * Lets code outside the particle class call SingleQuadParticle's setAlpha.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(SingleQuadParticle.class)
public interface SingleQuadParticleAccessor {
    /**
     * Mixin generates a body that forwards the call to setAlpha.
     */
    @Invoker("setAlpha")
    void tacz$setAlpha(float alpha);
}
