/*
 * Wraps a GunAmmoQueryEntry as a recipe-viewer display under REIClientPlugin.GUN_AMMO_QUERY. The
 * display has exactly one input, the ammo stack, and one output, the gun stack.
 * GunAmmoQueryCategory reads the first element of each list, which these one-element lists always
 * provide.
 */
package cn.syvenia.tacz.compat.rei.display;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;

import com.tacz.guns.compat.recipeviewer.GunAmmoQueryEntry;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;

public class GunAmmoQueryDisplay implements Display {
    private final GunAmmoQueryEntry entry;

    public GunAmmoQueryDisplay(GunAmmoQueryEntry entry) {
        this.entry = entry;
    }

    public GunAmmoQueryEntry getEntry() {
        return entry;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        // The input is a one-element list, so the category's getFirst call always finds the ammo.
        return List.of(EntryIngredients.of(entry.getAmmoStack()));
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        // The output is a one-element list, which the category shows in its top slot.
        return List.of(EntryIngredients.of(entry.getGunStack()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return REIClientPlugin.GUN_AMMO_QUERY;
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
