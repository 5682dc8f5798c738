/*
 * Binds the bullet hole particle type to a client factory, so each spawned bullet hole is built as
 * a BulletHoleParticle.
 */
package com.tacz.guns.client.init;

import com.tacz.guns.client.particle.BulletHoleParticle;
import com.tacz.guns.init.ModParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

/** The client particles of the mod's particle types. */
public final class ParticleFactories {
    private ParticleFactories() {
    }

    public static void registerParticles() {
        // Each spawn gets one sprite from the type's sprite set, picked with the particle's random
        // source.
        ParticleFactoryRegistry.getInstance().register(ModParticles.BULLET_HOLE,
                sprites -> (option, level, x, y, z, xd, yd, zd, random) -> new BulletHoleParticle(level, x, y, z, option, sprites.get(random)));
    }
}
