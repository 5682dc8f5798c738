// Stand-in for REI's EntryIngredients: slot contents made from item stacks and ingredients.
package me.shedaniel.rei.api.common.util;

import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryIngredient;

import net.minecraft.world.item.ItemStack;

public final class EntryIngredients {
    private EntryIngredients() {
    }

    public static EntryIngredient of(ItemStack stack) {
        return new EntryIngredient(List.of(EntryStacks.of(stack)));
    }

    public static EntryIngredient ofItemStacks(java.util.Collection<ItemStack> stacks) {
        return new EntryIngredient(stacks.stream().map(EntryStacks::of).toList());
    }
}
