// Stand-in for JEI's IRecipeCatalystRegistration: the items (crafting stations) that show a category's recipes.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemStack... stacks);
}
