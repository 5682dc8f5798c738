/*
 * Connects TaczEmiRecipe gun smith table recipes to the GunSmithTableMenu screen in EMI.
 * supportsRecipe admits only recipes that have the gun smith table layout and a selection id.
 * canCraft asks the menu whether that id can be selected. getTooltip and craft both rely on
 * canCraft, so a recipe that fails it shows an unavailable line and sends no request.
 */
package com.tacz.guns.compat.emi;

import com.tacz.guns.inventory.GunSmithTableMenu;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_5684;

public class GunSmithTableEmiRecipeHandler implements EmiRecipeHandler<GunSmithTableMenu> {
    @Override
    public EmiPlayerInventory getInventory(class_465<GunSmithTableMenu> screen) {
        class_310 minecraft = class_310.method_1551();
        // When field_1724 is null, an empty inventory is reported instead of one read from it.
        return minecraft.field_1724 == null ? new EmiPlayerInventory(List.of()) : new EmiPlayerInventory(minecraft.field_1724);
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        // Query-layout recipes and gun smith table recipes built without a selection id both fail
        // here, so this handler never sees them.
        return recipe instanceof TaczEmiRecipe taczRecipe && taczRecipe.isGunSmithTableRecipe();
    }

    @Override
    public boolean alwaysDisplaySupport(EmiRecipe recipe) {
        return false;
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<GunSmithTableMenu> context) {
        class_310 minecraft = class_310.method_1551();
        // The null check on field_1687 comes before method_8433 is called on it, and that call's
        // result is passed to canSelectRecipe.
        return recipe instanceof TaczEmiRecipe taczRecipe
                && minecraft.field_1687 != null
                && context.getScreenHandler().canSelectRecipe(taczRecipe.getSelectionRecipeId(), minecraft.field_1687.method_8433());
    }

    @Override
    public List<class_5684> getTooltip(EmiRecipe recipe, EmiCraftContext<GunSmithTableMenu> context) {
        // An empty list means no extra tooltip; otherwise the single line comes from the
        // translation key.
        return canCraft(recipe, context)
                ? List.of()
                : List.of(class_5684.method_32662(class_2561.method_43471("jei.tacz.gun_smith_table.recipe_unavailable").method_30937()));
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<GunSmithTableMenu> context) {
        // canCraft is checked again so that a recipe failing it returns false before any selection
        // request is sent.
        if (!(recipe instanceof TaczEmiRecipe taczRecipe) || !canCraft(recipe, context)) {
            return false;
        }
        // The request is sent first, and the context's screen is then passed to method_1507.
        context.getScreenHandler().requestRecipeSelection(taczRecipe.getSelectionRecipeId());
        class_310.method_1551().method_1507(context.getScreen());
        return true;
    }
}
