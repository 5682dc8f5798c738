package com.tacz.guns.client.particle.bedrock.particle.data;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A named event of an effect: a Molang expression, a particle effect to start, and sub-events run
 * in sequence.
 */
public record ParticleEvent(@Nullable MolangExpression expression, @Nullable Identifier effect, @Nullable String effectType,
                            @Nullable String preEffectScript, List<ParticleEvent> sequence) {
}
