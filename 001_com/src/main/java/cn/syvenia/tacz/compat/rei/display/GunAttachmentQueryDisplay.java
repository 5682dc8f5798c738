/*
 * Wraps a GunAttachmentQueryEntry as a recipe-viewer display under
 * REIClientPlugin.GUN_ATTACHMENT_QUERY. The gun stack is the single output, and each attachment
 * stack of the entry becomes one input. GunAttachmentQueryCategory lays these inputs out by index
 * in a 9-column grid.
 */
package cn.syvenia.tacz.compat.rei.display;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;

import com.tacz.guns.compat.recipeviewer.GunAttachmentQueryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;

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
        // Each stack becomes one ingredient, in the entry's order and count. The category loops
        // over the entry's stack list and reads this list by the same index, so the two must stay
        // the same size.
        entry.getAttachmentStacks().forEach(gun -> inputs.add(EntryIngredients.of(gun)));
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        // The output is a one-element list holding the gun stack, which the category shows centred
        // at the top of the page.
        return List.of(EntryIngredients.of(entry.getGunStack()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return REIClientPlugin.GUN_ATTACHMENT_QUERY;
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
