package com.tacz.guns.client.particle.bedrock.particle.data.component;

/** minecraft:emitter_local_space: whether particles follow the emitter's position and rotation. */
public record EmitterLocalSpace(boolean position, boolean rotation, boolean velocity) {
}
