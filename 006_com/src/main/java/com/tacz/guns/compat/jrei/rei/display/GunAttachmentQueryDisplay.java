/*
 * Adapts a GunAttachmentQueryEntry to the recipe viewer. Each attachment stack becomes its own
 * input and the gun stack is the single output, under the GUN_ATTACHMENT_QUERY category.
 */
package com.tacz.guns.compat.jrei.rei.display;

import com.tacz.guns.compat.jrei.common.entry.GunAttachmentQueryEntry;
import com.tacz.guns.compat.jrei.rei.GunModREIClientPlugin;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

public class GunAttachmentQueryDisplay implements Display {
    private final GunAttachmentQueryEntry entry;

    public GunAttachmentQueryDisplay(GunAttachmentQueryEntry entry) {
        this.entry = entry;
    }

    public GunAttachmentQueryEntry getEntry() {
        return entry;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        List<EntryIngredient> inputs = new ArrayList<>();
        // The order follows getAttachmentStacks, so input i is the stack the category draws in
        // grid slot i. An empty list gives no inputs.
        entry.getAttachmentStacks().forEach(gun -> inputs.add(EntryIngredients.of(gun)));
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        // The category reads this single entry at index 0.
        return List.of(EntryIngredients.of(entry.getGunStack()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return GunModREIClientPlugin.GUN_ATTACHMENT_QUERY;
    }
}
