// Stand-in for JEI's IRecipeTransferContext: the menu and recipe of one transfer, and its ending.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferContext<R, C> {
    C getContainer();

    R getRecipe();

    void completeRecipeTransfer(RecipeTransferResult result);
}
