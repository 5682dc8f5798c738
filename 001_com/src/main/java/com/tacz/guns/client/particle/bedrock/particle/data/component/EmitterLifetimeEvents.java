package com.tacz.guns.client.particle.bedrock.particle.data.component;

import java.util.List;

/** minecraft:emitter_lifetime_events: events run when the emitter starts and when it expires. */
public record EmitterLifetimeEvents(List<String> creationEvents, List<String> expirationEvents) {
}
