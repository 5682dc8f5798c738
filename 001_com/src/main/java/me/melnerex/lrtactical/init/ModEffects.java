package me.melnerex.lrtactical.init;

import me.melnerex.lrtactical.EquipmentMod;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ModEffects {
    /** Dazed by a stun grenade: the player is deafened while it lasts. */
    public static final Holder<MobEffect> STUNNED = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
            Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "stunned"), new MobEffect(MobEffectCategory.HARMFUL, 0xFFFFFF) {
            });

    private ModEffects() {
    }

    /** Registers the effects, once: the first use of the class does it. */
    public static void init() {
    }
}
