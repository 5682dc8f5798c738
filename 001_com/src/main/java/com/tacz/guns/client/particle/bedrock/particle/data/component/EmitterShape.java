package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/**
 * minecraft:emitter_shape_point / _sphere / _box: where particles start, and their direction
 * (outwards, inwards or a given vector; null vector for outwards).
 */
public record EmitterShape(Kind kind, MolangExpression[] offset, MolangExpression radius,
                           MolangExpression[] halfDimensions, boolean surfaceOnly, boolean inwards,
                           MolangExpression[] direction) {
    public enum Kind {
        POINT, SPHERE, BOX
    }
}
