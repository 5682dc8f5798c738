/*
 * Registers the serializers for the ammo storage upgrade and gun pegboard dye recipes under the
 * mod's namespace when the class first loads. The empty init() exists only to force that load.
 */
package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.crafting.AmmoStorageUpgradeRecipe;
import com.tacz.guns.crafting.GunPegboardDyeRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class ModRecipe {
    public static final RecipeSerializer<AmmoStorageUpgradeRecipe> AMMO_STORAGE_UPGRADE =
            register("ammo_storage_upgrade", AmmoStorageUpgradeRecipe.serializer());

    public static final RecipeSerializer<GunPegboardDyeRecipe> GUN_PEGBOARD_DYE_RECIPE_SERIALIZER =
            register("gun_pegboard_dye", GunPegboardDyeRecipe.serializer());

    private ModRecipe() {
    }

    /** Registers the recipe kinds, once: the first use of the class does it. */
    public static void init() {
    }

    /**
     * Returns the serializer it registered, so each field holds the registered instance.
     */
    static <T> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name), serializer);
    }
}
