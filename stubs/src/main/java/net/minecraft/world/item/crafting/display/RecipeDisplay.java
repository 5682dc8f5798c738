// Stand-in for Minecraft's RecipeDisplay: how the recipe book and viewers show a recipe.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
