package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:emitter_initialization: run once at creation, then every tick. */
public record EmitterInitialization(MolangExpression creationExpression, MolangExpression perUpdateExpression) {
}
