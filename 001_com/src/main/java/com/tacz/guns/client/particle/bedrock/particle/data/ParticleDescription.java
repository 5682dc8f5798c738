/*
 * Holds the fixed identity of one parsed effect: the identifier the loader stores it under, its
 * material and the full texture location. All three are set once in the constructor and are only
 * read afterwards.
 */
package com.tacz.guns.client.particle.bedrock.particle.data;

import net.minecraft.resources.Identifier;

/** The description block of a particle effect: its id, material and texture. */
public final class ParticleDescription {
    /**
     * Filled from the JSON material string, upper-cased and passed to valueOf, so
     * "particles_blend" selects PARTICLES_BLEND and any name not listed here fails the whole file
     * with IllegalArgumentException.
     */
    public enum Material {
        PARTICLES_OPAQUE,
        PARTICLES_ALPHA,
        PARTICLES_BLEND,
        PARTICLES_ADD,
        PARTICLES_EMISSIVE,
        ENERGY_SWIRL
    }

    private final Identifier identifier;
    private final Material material;
    private final Identifier texture;

    public ParticleDescription(Identifier identifier, Material material, Identifier texture) {
        this.identifier = identifier;
        this.material = material;
        this.texture = texture;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public Material getMaterial() {
        return material;
    }

    public Identifier getTexture() {
        return texture;
    }
}
