package com.tacz.guns.api.client.animation;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A particle effect requested by an animation keyframe: the effect id, the model locator it starts
 * at (null: the muzzle) and a Molang script run on its emitter first.
 */
public record AnimationParticleEvent(Identifier effect, @Nullable String locator, @Nullable String preEffectScript) {
}
