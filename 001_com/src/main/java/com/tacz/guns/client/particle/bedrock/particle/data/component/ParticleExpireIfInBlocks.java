package com.tacz.guns.client.particle.bedrock.particle.data.component;

import java.util.Set;

/** minecraft:particle_expire_if_in_blocks: block ids that end a particle inside them. */
public record ParticleExpireIfInBlocks(Set<String> blocks) {
}
