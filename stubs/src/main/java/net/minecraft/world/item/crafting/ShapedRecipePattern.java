// Stand-in for Minecraft's ShapedRecipePattern: a grid of ingredients (empty places must stay
// empty) that an input of the same size matches as it is or mirrored left to right.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;

    public ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients, Optional<?> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }

    public boolean matches(CraftingInput input) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ingredient.isPresent() ? !ingredient.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
