package com.tacz.guns.client.particle.bedrock.particle.data.component;

/**
 * tacz:fp_emitter_local_space: for first-person emitters, whether particles follow the hand's
 * position, rotation and velocity, or are handed to the world (toWorld).
 */
public record FPEmitterLocalSpace(boolean position, boolean rotation, boolean velocity, boolean toWorld) {
}
