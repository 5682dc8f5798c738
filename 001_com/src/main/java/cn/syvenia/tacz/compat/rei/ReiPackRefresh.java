/*
 * rememberVariants and refreshWhenReady share previousVariants, the tacz item entry set last
 * recorded; rememberVariants seeds it and each completed refresh overwrites it, so the removal
 * diff compares against whichever ran last. variants builds that set from the gun tabs, every
 * attachment type except NONE, ammo and the workbench item. refreshWhenReady changes nothing and
 * returns false while REI plugins or reload tasks are running, so a caller can retry. It returns
 * true once it has either found the categories absent or finished the swap.
 */
package cn.syvenia.tacz.compat.rei;

import cn.syvenia.tacz.compat.rei.display.GunSmithTableDisplay;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.GunTabType;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.GunSmithTableItem;
import com.tacz.guns.resource.network.WorkbenchRecipeCounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.plugins.PluginManager;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.impl.client.registry.display.DisplayRegistryImpl;
import me.shedaniel.rei.impl.common.plugins.ReloadManagerImpl;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Rebuilds the tacz workbench recipe displays and swaps them in under
 * {@link REIClientPlugin#PACK_ORIGIN}, replacing the previous pack displays. Displays from other
 * origins (server crafting displays) are left untouched. The item variant entries are refreshed
 * too: variants that disappeared since the last refresh are removed and new ones are added.
 */
public final class ReiPackRefresh {
    /**
     * Starts empty, so a refresh before any rememberVariants call removes no entries and only
     * adds.
     */
    private static volatile Set<EntryStack<?>> previousVariants = Set.of();

    /**
     * Returns the same set instance it stores, so the caller and the next diff see identical
     * contents.
     */
    static Set<EntryStack<?>> rememberVariants() {
        previousVariants = variants();
        return previousVariants;
    }

    private static Set<EntryStack<?>> variants() {
        // A LinkedHashSet keeps category order and drops a stack equal to one already added.
        Set<EntryStack<?>> variants = new LinkedHashSet<>();
        Consumer<ItemStack> add = stack -> variants.add(EntryStacks.of(stack));
        for (GunTabType tab : GunTabType.values()) {
            AbstractGunItem.fillItemCategory(tab).forEach(add);
        }
        for (AttachmentType type : AttachmentType.values()) {
            if (type != AttachmentType.NONE) {
                AttachmentItem.fillItemCategory(type).forEach(add);
            }
        }
        AmmoItem.fillItemCategory().forEach(add);
        GunSmithTableItem.fillItemCategory().forEach(add);
        return variants;
    }

    /** @return false while a REI reload is still running, true otherwise. */
    public static boolean refreshWhenReady() {
        if (PluginManager.areAnyReloading() || ReloadManagerImpl.countRunningReloadTasks() != 0) {
            return false; // reload in flight
        }
        CategoryRegistry categories = CategoryRegistry.getInstance();
        // The ammo category acts as a marker: if it is absent there are no pack displays to
        // replace, and true ends any retrying.
        if (categories.tryGet(REIClientPlugin.AMMO_QUERY).isEmpty()) {
            return true; // categories not registered; nothing to replace
        }
        var displays = (DisplayRegistryImpl) DisplayRegistry.getInstance();

        // Build the new displays before removing the old ones.
        ArrayList<Display> created = new ArrayList<>();
        // If building throws, the old displays remain registered because nothing has been removed
        // yet.
        REIClientPlugin.collect(REIClientPlugin.registerTables(categories), created::add);

        // Collected into a list first so the registry is not modified while its own collections
        // are streamed; origin is matched by reference, so only PACK_ORIGIN displays qualify.
        List<Display> stale = displays.getAll().values().stream()
                .flatMap(Collection::stream)
                .filter(display -> displays.getDisplayOrigin(display) == REIClientPlugin.PACK_ORIGIN)
                .toList();
        stale.forEach(((DisplayRegistryImpl.ClientDisplaysHolder) (Object) displays.holder())::remove);
        // Tagging with PACK_ORIGIN is what lets the next refresh find these as stale.
        created.forEach(display -> displays.add(display, REIClientPlugin.PACK_ORIGIN));

        var entries = EntryRegistry.getInstance();
        Set<EntryStack<?>> variants = variants();
        // Example: previous {A, B, C}, current {B, C, D}; removed becomes {A}, A is dropped, and
        // only D is added because B and C are already present.
        var removed = new LinkedHashSet<>(previousVariants);
        removed.removeAll(variants);
        if (!removed.isEmpty()) {
            entries.removeEntryIf(removed::contains);
        }
        entries.addEntries(variants.stream().filter(e -> !entries.alreadyContain(e)).toList());
        // Stored only after both updates, so the next diff starts from what was applied.
        previousVariants = variants;

        // A set collapses several displays of one recipe into a single id before counting.
        Set<Identifier> entryIds = created.stream()
                .filter(GunSmithTableDisplay.class::isInstance)
                .map(d -> ((GunSmithTableDisplay) d).getRecipe().getId())
                .collect(Collectors.toSet());
        GunMod.LOGGER.info("[TACZ Recipe Viewer] Replaced {} pack " +
                        "displays with {}; distinct tacz workbench recipes displayed: {}; " +
                        "server crafting displays left in place.",
                stale.size(), created.size(),
                WorkbenchRecipeCounts.inTaczNamespace(entryIds));
        return true;
    }

    private ReiPackRefresh() {}
}
