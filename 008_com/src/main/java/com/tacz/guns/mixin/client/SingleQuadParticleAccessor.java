package com.tacz.guns.mixin.client;

import net.minecraft.class_3940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the particle's setAlpha method, which is not otherwise accessible.
 */
@Mixin(class_3940.class)
public interface SingleQuadParticleAccessor {
    @Invoker("setAlpha")
    void tacz$setAlpha(float alpha);
}
