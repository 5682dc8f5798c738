package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:particle_appearance_tinting: red, green, blue and alpha, 0..1. */
public record ParticleAppearanceTinting(MolangExpression[] color) {
}
