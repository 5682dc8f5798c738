// Stand-in for Minecraft's ParticleEngine: creates the client particles asked for (by the provider
// registered for the type, else a plain quad particle of its options), keeps and ticks them. Nothing
// is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    /**
     * A record only this stub keeps of each request made while a level is loaded, including
     * requests that yield no particle.
     */
    private final List<ParticleOptions> created = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd,
                                   double zd) {
        var level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        created.add(options);
        @SuppressWarnings("unchecked")
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>)
                net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry.getInstance().get(options.getType());
        // Without a registered provider, this stub still makes a plain opaque quad particle; the
        // game makes none and returns null.
        Particle particle = provider == null ? new SingleQuadParticle(level, x, y, z, xd, yd, zd, new TextureAtlasSprite(
                TextureAtlas.LOCATION_PARTICLES, BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()))) {
            @Override
            protected Layer getLayer() {
                return Layer.OPAQUE;
            }
        } : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> particles() {
        return particles;
    }

    /** The options of every particle created, in order. */
    public List<ParticleOptions> created() {
        return created;
    }
}
