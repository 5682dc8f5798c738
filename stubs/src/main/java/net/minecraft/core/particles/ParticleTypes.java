// Stand-in for Minecraft's ParticleTypes: the game particles the project spawns or recognizes,
// registered in the particle type registry under their ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType FLASH = simple("flash");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new Unserialized<>());
    public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust", new Unserialized<>());
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new Unserialized<>());
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION =
            register("dust_color_transition", new Unserialized<>());

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(name));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    /** A type whose options the project never writes: its codecs are not rebuilt here. */
    private static final class Unserialized<T extends ParticleOptions> extends ParticleType<T> {
        private Unserialized() {
            super(false);
        }

        @Override
        public com.mojang.serialization.MapCodec<T> codec() {
            // Unlike the game, where block, falling dust, dust and dust transition options each
            // have codecs, this stub throws on any request for one.
            throw new UnsupportedOperationException("Stand-in particle type without codec");
        }

        @Override
        public net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec() {
            throw new UnsupportedOperationException("Stand-in particle type without codec");
        }
    }

    /** Loads the class, which registers the types. */
    public static void bootstrap() {
    }
}
