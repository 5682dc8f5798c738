// Stand-in for REI's Display: one recipe-like entry shown in a category, with its inputs and outputs.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

import net.minecraft.resources.Identifier;

public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    Optional<Identifier> getDisplayLocation();

    DisplaySerializer<? extends Display> getSerializer();
}
