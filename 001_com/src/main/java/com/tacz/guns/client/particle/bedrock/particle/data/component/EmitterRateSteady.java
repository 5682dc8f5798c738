package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:emitter_rate_steady: particles per second, up to a maximum alive at once. */
public record EmitterRateSteady(MolangExpression spawnRate, MolangExpression maxParticles) {
}
