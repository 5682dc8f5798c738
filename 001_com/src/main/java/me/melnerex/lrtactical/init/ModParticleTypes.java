package me.melnerex.lrtactical.init;

import me.melnerex.lrtactical.EquipmentMod;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ModParticleTypes {
    /** Where a melee weapon hits. */
    public static final SimpleParticleType MELEE_HIT = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "melee_hit"), new SimpleParticleType(false));

    private ModParticleTypes() {
    }

    /** Registers the particle types, once: the first use of the class does it. */
    public static void init() {
    }
}
