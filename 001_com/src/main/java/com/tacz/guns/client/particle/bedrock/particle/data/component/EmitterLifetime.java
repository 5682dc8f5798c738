package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/**
 * minecraft:emitter_lifetime_once (sleepTime null: active once) or minecraft:emitter_lifetime_looping
 * (active, then asleep, repeating).
 */
public record EmitterLifetime(MolangExpression activeTime, MolangExpression sleepTime) {
    public boolean looping() {
        return sleepTime != null;
    }
}
