package com.tacz.guns.client.particle.bedrock.particle.data.component.motion;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/** minecraft:particle_motion_dynamic: acceleration and drag, linear and rotational. */
public record ParticleMotionDynamic(MolangExpression[] linearAcceleration, MolangExpression linearDragCoefficient,
                                    MolangExpression rotationAcceleration, MolangExpression rotationDragCoefficient) {
}
