/*
 * Wraps an AmmoQueryEntry as a recipe-viewer display under REIClientPlugin.AMMO_QUERY. The entry's
 * ammo stack becomes the single output, and each gun stack becomes one input, so the page answers
 * which guns fire a given ammo. The display has no location and holds no state beyond the entry.
 */
package cn.syvenia.tacz.compat.rei.display;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;

import com.tacz.guns.compat.recipeviewer.AmmoQueryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;

public class AmmoQueryDisplay implements Display {
    private final AmmoQueryEntry entry;

    public AmmoQueryDisplay(AmmoQueryEntry entry) {
        this.entry = entry;
    }

    public AmmoQueryEntry getEntry() {
        return entry;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        List<EntryIngredient> inputs = new ArrayList<>();
        // A new list is built on each call, with one ingredient per gun stack in the entry's
        // order; an entry with no guns yields an empty list.
        entry.getGunStacks().forEach(gun -> inputs.add(EntryIngredients.of(gun)));
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        // The output is always a one-element list holding the ammo stack.
        return List.of(EntryIngredients.of(entry.getAmmoStack()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return REIClientPlugin.AMMO_QUERY;
    }

    @Override
    public Optional<Identifier> getDisplayLocation() {
        return Optional.empty();
    }

    @Override
    public DisplaySerializer<? extends Display> getSerializer() {
        return null;
    }
}
