package com.tacz.guns.client.particle.bedrock.particle.runtime;

/**
 * One live particle. Position and velocity are in emitter-local space unless worldSpace; velocity
 * is per second. Size is half-extents; colour and alpha are 0..1; UVs are 0..1.
 */
public final class ParticleInstance {
    public ParticleEmitterInstance emitter;
    public float x, y, z, vx, vy, vz;
    public float age, maxLifetime;
    public float random1, random2, random3, random4;
    public float width, height;
    public float r = 1, g = 1, b = 1, a = 1;
    public float rotation, rotationRate;
    public float u0, v0, u1 = 1, v1 = 1;
    public float spawnScale = 1;
    public float birthAnchorX, birthAnchorY, birthAnchorZ;
    public boolean worldSpace;
    public boolean fpDetached;
    public boolean alive = true;
}
