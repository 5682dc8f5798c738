package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/**
 * minecraft:particle_initial_speed: a speed along the emitter's direction, or (vector non-null) a
 * velocity.
 */
public record ParticleInitialSpeed(MolangExpression speed, MolangExpression[] vector) {
}
