package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

import org.jetbrains.annotations.Nullable;

/** minecraft:particle_initialization: run per particle every tick and before each draw. */
public record ParticleInitialization(@Nullable MolangExpression perUpdateExpression,
                                     @Nullable MolangExpression perRenderExpression) {
}
