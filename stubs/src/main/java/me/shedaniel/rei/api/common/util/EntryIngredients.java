// Stand-in for REI's EntryIngredients: slot contents made from item stacks and ingredients.
package me.shedaniel.rei.api.common.util;

import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class EntryIngredients {
    private EntryIngredients() {
    }

    public static EntryIngredient of(ItemStack stack) {
        return new EntryIngredient(List.of(EntryStacks.of(stack)));
    }

    public static EntryIngredient ofItemStacks(java.util.Collection<ItemStack> stacks) {
        return new EntryIngredient(stacks.stream().map(EntryStacks::of).toList());
    }

    /** One entry per item the ingredient accepts. */
    public static EntryIngredient ofIngredient(Ingredient ingredient) {
        return new EntryIngredient(ingredient.items().stream().map(item -> EntryStacks.of(new ItemStack(item))).toList());
    }

    public static List<EntryIngredient> ofIngredients(List<Ingredient> ingredients) {
        return ingredients.stream().map(EntryIngredients::ofIngredient).toList();
    }
}
