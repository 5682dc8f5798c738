/*
 * Adapts a GunAmmoQueryEntry to the recipe viewer. The ammo stack is the only input, the gun stack
 * is the only output, and the category id matches GunAmmoQueryCategory, which reads index 0 of
 * each list.
 */
package com.tacz.guns.compat.jrei.rei.display;

import com.tacz.guns.compat.jrei.common.entry.GunAmmoQueryEntry;
import com.tacz.guns.compat.jrei.rei.GunModREIClientPlugin;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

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
        // A new list is built on each call from the entry's current ammo stack.
        List<EntryIngredient> inputs = new ArrayList<>();
        inputs.add(EntryIngredients.of(entry.getAmmoStack()));
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return List.of(EntryIngredients.of(entry.getGunStack()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        // This must match the id the category returns so that the two are paired.
        return GunModREIClientPlugin.GUN_AMMO_QUERY;
    }
}
