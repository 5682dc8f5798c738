// Stand-in for JEI's IFocusGroup: the ingredients the player looked up a recipe by (none are read here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
