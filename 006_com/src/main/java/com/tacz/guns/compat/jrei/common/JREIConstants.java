/*
 * Holds a display cap and a helper that rebuilds an AmmoStorageUpgradeRecipe holder as a
 * class_1869 with the same id, width, height, ingredients and result.
 */
package com.tacz.guns.compat.jrei.common;

import com.tacz.guns.crafting.AmmoStorageUpgradeRecipe;

import java.util.Optional;

import net.minecraft.class_1869;
import net.minecraft.class_310;
import net.minecraft.class_3955;
import net.minecraft.class_5455;
import net.minecraft.class_7710;
import net.minecraft.class_8786;
import net.minecraft.class_8957;

public interface JREIConstants {
    int MAX_GUN_SHOW_COUNT = 60;

    static class_8786<class_3955> expandToShapedRecipe(class_8786<class_3955> holder) {
        // The cast throws ClassCastException for any other recipe type, so callers must pass only
        // this type.
        AmmoStorageUpgradeRecipe recipe = (AmmoStorageUpgradeRecipe) holder.comp_1933();
        // field_1687 is read without a null check, so this must be called only while it is set.
        class_5455 registryAccess = class_310.method_1551().field_1687.method_30349();

        class_8957 pattern = new class_8957(recipe.getRecipeWidth(), recipe.getRecipeHeight(), recipe.method_8117(), Optional.empty());
        return new class_8786<>(holder.comp_1932(),
                new class_1869("", class_7710.field_40251, pattern, recipe.method_8110(registryAccess)));
    }
}
