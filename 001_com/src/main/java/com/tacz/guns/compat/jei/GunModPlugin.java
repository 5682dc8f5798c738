package com.tacz.guns.compat.jei;

import com.tacz.guns.GunMod;
import com.tacz.guns.crafting.GunSmithTableRecipe;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.Identifier;

/**
 * The JEI plugin ("jei_mod_plugin" entrypoint): a gun smith table recipe's transfer selects the
 * recipe in the open gun smith table.
 */
public class GunModPlugin implements IModPlugin {
    public static final IRecipeType<GunSmithTableRecipe> GUN_SMITH_TABLE =
            IRecipeType.create(GunMod.MOD_ID, "gun_smith_table", GunSmithTableRecipe.class);

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "jei_plugin");
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(new GunSmithTableTransferHandler(GUN_SMITH_TABLE, registration.getTransferHelper()));
    }
}
