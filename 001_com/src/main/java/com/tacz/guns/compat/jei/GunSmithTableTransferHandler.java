/*
 * Connects JEI's recipe-transfer button to the gun smith table menu by asking the menu to select a
 * recipe by its id, without moving any ingredients. Both transferRecipe overloads go through
 * select, which turns a refused selection into an error tooltip for the user. JEI's doTransfer
 * flag becomes the commit argument, so checking a transfer and performing it share one path.
 */
package com.tacz.guns.compat.jei;

import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.inventory.GunSmithTableMenu;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferContext;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

record GunSmithTableTransferHandler(IRecipeType<GunSmithTableRecipe> type,
                                    IRecipeTransferHandlerHelper helper)
        implements IRecipeTransferHandler<GunSmithTableMenu, GunSmithTableRecipe> {
    @Override
    public Class<GunSmithTableMenu> getContainerClass() {
        return GunSmithTableMenu.class;
    }

    @Override
    public Optional<MenuType<GunSmithTableMenu>> getMenuType() {
        return Optional.of(GunSmithTableMenu.TYPE);
    }

    @Override
    public IRecipeType<GunSmithTableRecipe> getRecipeType() {
        return type;
    }

    /**
     * Returns null when the menu accepts the recipe, which JEI reads as a transfer that is
     * allowed.
     */
    @Nullable
    private IRecipeTransferError select(GunSmithTableMenu menu, GunSmithTableRecipe recipe, boolean commit) {
        // commit is false when JEI is only checking whether a transfer would work, and true when
        // the user actually clicks.
        if (menu.selectFromViewer(recipe.getId(), commit)) {
            return null;
        }
        // The menu rejected the selection.
        return helper.createUserErrorWithTooltip(Component.translatable("jei.tacz.gun_smith_table.recipe_unavailable"));
    }

    @Override
    @Nullable
    public IRecipeTransferError transferRecipe(GunSmithTableMenu menu, GunSmithTableRecipe recipe,
                                               IRecipeSlotsView slots, Player player, boolean maxTransfer,
                                               boolean doTransfer) {
        // Ignores slots, player and maxTransfer, because the outcome depends only on the recipe
        // id.
        return select(menu, recipe, doTransfer);
    }

    @Nullable
    public IRecipeTransferError transferRecipe(IRecipeTransferContext<GunSmithTableRecipe, GunSmithTableMenu> ctx,
                                               boolean doTransfer) {
        IRecipeTransferError error = select(ctx.getContainer(), ctx.getRecipe(), doTransfer);
        if (doTransfer) {
            // Reports SUCCESS or REJECTED only on a committing pass, so a check alone never
            // completes the transfer.
            ctx.completeRecipeTransfer(error == null ? RecipeTransferResult.SUCCESS
                    : RecipeTransferResult.REJECTED);
        }
        return error;
    }
}
