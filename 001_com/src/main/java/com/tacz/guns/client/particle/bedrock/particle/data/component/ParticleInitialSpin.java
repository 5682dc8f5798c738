package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:particle_initial_spin: start rotation and rotation rate, in degrees. */
public record ParticleInitialSpin(MolangExpression rotation, MolangExpression rotationRate) {
}
