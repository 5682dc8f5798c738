// Stand-in for JEI's IRecipeSlotsView: the slots of a shown recipe (none are read here).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
