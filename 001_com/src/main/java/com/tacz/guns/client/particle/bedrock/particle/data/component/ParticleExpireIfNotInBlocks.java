package com.tacz.guns.client.particle.bedrock.particle.data.component;

import java.util.Set;

/** minecraft:particle_expire_if_not_in_blocks: a particle ends outside these block ids. */
public record ParticleExpireIfNotInBlocks(Set<String> blocks) {
}
