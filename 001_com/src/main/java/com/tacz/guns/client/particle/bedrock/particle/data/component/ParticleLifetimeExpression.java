package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:particle_lifetime_expression: a particle's lifetime, or an expression that ends it. */
public record ParticleLifetimeExpression(MolangExpression maxLifetime, MolangExpression expirationExpression) {
}
