/*
 * Registers the bullet hole particle type. Its anonymous subclass supplies BulletHoleOption's map
 * codec, used for data, and its stream codec, used for the network. The false argument is the
 * type's limiter override flag.
 */
package com.tacz.guns.init;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.GunMod;
import com.tacz.guns.particles.BulletHoleOption;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ModParticles {
    public static final ParticleType<BulletHoleOption> BULLET_HOLE = register("bullet_hole", new ParticleType<>(false) {
        @Override
        public MapCodec<BulletHoleOption> codec() {
            return BulletHoleOption.CODEC;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, BulletHoleOption> streamCodec() {
            // Used when the options are synced over the network.
            return BulletHoleOption.STREAM_CODEC;
        }
    });

    private ModParticles() {
    }

    /** Registers the particle types, once: the first use of the class does it. */
    public static void init() {
    }

    static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name), type);
    }
}
