/*
 * Wraps a gun smith table recipe as a recipe-viewer display whose category comes from the supplied
 * map entry, so one class can serve several categories.
 */
package cn.syvenia.tacz.compat.rei.display;

import com.tacz.guns.crafting.GunSmithTableRecipe;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.basic.BasicDisplay;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GunSmithTableDisplay extends BasicDisplay {
    private final GunSmithTableRecipe recipe;
    /**
     * The key becomes the display location and the value is the category returned by
     * getCategoryIdentifier.
     */
    private final Map.Entry<Identifier, CategoryIdentifier<GunSmithTableDisplay>> entry;

    public GunSmithTableDisplay(GunSmithTableRecipe recipe, Map.Entry<Identifier, CategoryIdentifier<GunSmithTableDisplay>> entry) {
        // Each input shows its count on every item it accepts. A null key gives an empty Optional
        // instead of failing; the output is always a single-element list.
        super(recipe.getInputs().stream().map(input -> EntryIngredients.ofItemStacks(input.ingredient().items().stream()
                        .map(item -> new ItemStack(item, input.count())).toList())).toList(),
                Collections.singletonList(EntryIngredients.of(recipe.getOutput())), Optional.ofNullable(entry.getKey()));
        // These are kept so getRecipe and getCategoryIdentifier can read them after super has
        // flattened the inputs.
        this.recipe = recipe;
        this.entry = entry;
    }

    /**
     * Gives categories the full recipe, beyond the stacks passed to the superclass.
     */
    public GunSmithTableRecipe getRecipe() {
        return recipe;
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        // Returns whatever category the entry carried when the display was built.
        return this.entry.getValue();
    }
}
