package com.tacz.guns.client.particle.bedrock.particle.data.component;

import java.util.List;

/** minecraft:particle_lifetime_events: events run when a particle is born and when it expires. */
public record ParticleLifetimeEvents(List<String> creationEvents, List<String> expirationEvents) {
}
