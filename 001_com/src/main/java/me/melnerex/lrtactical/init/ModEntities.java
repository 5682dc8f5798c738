/*
 * Registers the stun grenade entity type under the mod's namespace when the class loads, through a
 * helper that keys each builder.
 */
package me.melnerex.lrtactical.init;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.entity.StunGrenadeEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    /**
     * A 0.25-block cube hitbox in the MISC category; StunGrenadeEntity::new is the factory for
     * grenades the game creates from the type, such as ones loaded from a save.
     */
    public static final EntityType<StunGrenadeEntity> STUN_GRENADE = register("stun_grenade",
            EntityType.Builder.<StunGrenadeEntity>of(StunGrenadeEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private ModEntities() {
    }

    /** Registers the entity types, once: the first use of the class does it. */
    public static void init() {
    }

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        // The builder needs the key to build, and the same key then registers the type, so its id
        // and its registry name cannot differ.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
