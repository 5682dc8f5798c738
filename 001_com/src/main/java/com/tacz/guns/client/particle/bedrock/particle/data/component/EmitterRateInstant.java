package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:emitter_rate_instant: all particles at once when the emitter starts (or loops). */
public record EmitterRateInstant(MolangExpression numParticles) {
}
