// Stand-in for Minecraft's ParticleType: a kind of particle, registered in the particle type registry.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
