package com.tacz.guns.client.particle.bedrock.particle.data.component.motion;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * minecraft:particle_motion_collision: particles collide with blocks as a box of the given radius,
 * bounce by the restitution, slow by the drag, may expire on contact, and fire events above a
 * minimum speed.
 */
public record ParticleMotionCollision(@Nullable MolangExpression enabled, float collisionDrag,
                                      float coefficientOfRestitution, float collisionRadius, boolean expireOnContact,
                                      List<CollisionEvent> events) {
    public record CollisionEvent(String event, float minSpeed) {
    }
}
