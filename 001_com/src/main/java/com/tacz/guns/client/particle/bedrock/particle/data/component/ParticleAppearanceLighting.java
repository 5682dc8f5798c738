package com.tacz.guns.client.particle.bedrock.particle.data.component;

/** minecraft:particle_appearance_lighting: the particle takes the light at its block. */
public record ParticleAppearanceLighting() {
}
