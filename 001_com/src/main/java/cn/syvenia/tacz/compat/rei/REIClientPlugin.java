/*
 * Registers the REI categories, displays, entries and transfer handler of the gun packs. Besides
 * three fixed query categories, each synced block that has a block item gets its own workbench
 * category. registerTables both creates these categories and returns the table-to-category map,
 * and collect uses that map to send each workbench recipe to its table's category. The same two
 * static methods can run again later, because registerTables only adds categories that do not
 * exist yet.
 */
package cn.syvenia.tacz.compat.rei;

import cn.syvenia.tacz.compat.rei.category.AmmoQueryCategory;
import cn.syvenia.tacz.compat.rei.category.GunAmmoQueryCategory;
import cn.syvenia.tacz.compat.rei.category.GunAttachmentQueryCategory;
import cn.syvenia.tacz.compat.rei.display.AmmoQueryDisplay;
import cn.syvenia.tacz.compat.rei.display.GunAmmoQueryDisplay;
import cn.syvenia.tacz.compat.rei.display.GunAttachmentQueryDisplay;
import cn.syvenia.tacz.compat.rei.display.GunSmithTableDisplay;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.compat.recipeviewer.AmmoQueryEntry;
import com.tacz.guns.compat.recipeviewer.ClientWorkbenchRecipes;
import com.tacz.guns.compat.recipeviewer.GunAmmoQueryEntry;
import com.tacz.guns.compat.recipeviewer.GunAttachmentQueryEntry;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * The REI plugin ("rei_client" entrypoint): the gun-to-ammo, gun-to-attachment and ammo-to-gun
 * query categories, one workbench category per gun smith table of the packs, their displays (added
 * under PACK_ORIGIN, so ReiPackRefresh can replace them after a pack sync) and the transfer handler
 * that selects a workbench recipe in the open gun smith table.
 */
public class REIClientPlugin implements me.shedaniel.rei.api.client.plugins.REIClientPlugin {
    /**
     * These are fixed ids under the mod namespace for the three query categories; the workbench
     * ids are built per table in registerTables instead.
     */
    public static final CategoryIdentifier<GunAmmoQueryDisplay> GUN_AMMO_QUERY = CategoryIdentifier.of(GunMod.MOD_ID, "gun_ammo_query");
    public static final CategoryIdentifier<GunAttachmentQueryDisplay> GUN_ATTACHMENT_QUERY = CategoryIdentifier.of(GunMod.MOD_ID, "gun_attachment_query");
    public static final CategoryIdentifier<AmmoQueryDisplay> AMMO_QUERY = CategoryIdentifier.of(GunMod.MOD_ID, "ammo_query");
    /** The origin the pack displays are added with. */
    public static final Object PACK_ORIGIN = new Object();

    @Override
    public void registerCategories(CategoryRegistry registry) {
        registry.add(new GunAmmoQueryCategory());
        registry.add(new GunAttachmentQueryCategory());
        registry.add(new AmmoQueryCategory());
        registerTables(registry);
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // registerTables runs again here instead of reading a stored map. Categories that already
        // exist are only looked up, so this call rebuilds the table-to-category map and adds any
        // table missing from it.
        collect(registerTables(CategoryRegistry.getInstance()), display -> registry.add(display, PACK_ORIGIN));
    }

    @Override
    public void registerEntries(EntryRegistry registry) {
        registry.addEntries(ReiPackRefresh.rememberVariants());
    }

    @Override
    public void registerTransferHandlers(TransferHandlerRegistry registry) {
        registry.register(new GunSmithTableTransferHandler());
    }

    /**
     * Registers a workbench category for each synced gun smith table that has none yet.
     *
     * @return the category of each table, by table id
     */
    static Map<Identifier, CategoryIdentifier<GunSmithTableDisplay>> registerTables(CategoryRegistry categories) {
        // A LinkedHashMap keeps the tables in the order the network cache lists its blocks.
        Map<Identifier, CategoryIdentifier<GunSmithTableDisplay>> tables = new LinkedHashMap<>();
        for (Map.Entry<Identifier, CommonBlockIndex> entry : CommonNetworkCache.INSTANCE.getAllBlocks()) {
            BlockItem block = entry.getValue().getBlock();
            // An entry without a block item gets no category and is left out of the map, so
            // collect drops its recipes.
            if (block == null) {
                continue;
            }
            Identifier id = entry.getKey();
            // The table's namespace and path are joined with an underscore; for example, table
            // tacz:gun_smith_table becomes category tacz:gun_smith_table/tacz_gun_smith_table.
            CategoryIdentifier<GunSmithTableDisplay> category = CategoryIdentifier.of(GunMod.MOD_ID,
                    "gun_smith_table/" + id.getNamespace() + "_" + id.getPath());
            // This check makes repeated calls harmless: a table's category and its workstation
            // icon are added only the first time.
            if (categories.tryGet(category).isEmpty()) {
                // The icon stack is built from the block item and tagged with the table id, so it
                // shows this table rather than a plain block item.
                ItemStack icon = BlockItemBuilder.create(block).setId(id).build();
                categories.add(new TableCategory(category, icon));
                categories.addWorkstations(category, EntryStacks.of(icon));
            }
            // Every table that has a block is mapped, whether its category was just made or
            // already existed.
            tables.put(id, category);
        }
        return tables;
    }

    /** Builds every pack display: the three queries and each table's workbench recipes. */
    static void collect(Map<Identifier, CategoryIdentifier<GunSmithTableDisplay>> tables, Consumer<Display> sink) {
        // Displays reach the sink in a fixed order: gun-to-ammo, gun-to-attachment, ammo-to-gun,
        // then the workbench recipes table by table.
        List<GunAmmoQueryEntry> gunAmmo = GunAmmoQueryEntry.getAllGunAmmoQueryEntries();
        gunAmmo.forEach(entry -> sink.accept(new GunAmmoQueryDisplay(entry)));
        GunAttachmentQueryEntry.getAllGunAttachmentQueryEntries().forEach(entry -> sink.accept(new GunAttachmentQueryDisplay(entry)));
        // The ammo-to-gun entries are derived from the gun-to-ammo list above, so that list is
        // built once and reused.
        AmmoQueryEntry.getAllAmmoQueryEntries(gunAmmo).forEach(entry -> sink.accept(new AmmoQueryDisplay(entry)));
        ClientWorkbenchRecipes.byTable().forEach((table, recipes) -> {
            // A table missing from the map (one without a block item) produces no displays.
            CategoryIdentifier<GunSmithTableDisplay> category = tables.get(table);
            if (category != null) {
                for (GunSmithTableRecipe recipe : recipes) {
                    // Each display carries its table id together with the category, which places
                    // it in that table's category.
                    sink.accept(new GunSmithTableDisplay(recipe, Map.entry(table, category)));
                }
            }
        });
    }

    /** A table's recipes: the result on top, the materials in a grid below. */
    private record TableCategory(CategoryIdentifier<GunSmithTableDisplay> id, ItemStack icon) implements DisplayCategory<GunSmithTableDisplay> {
        @Override
        public CategoryIdentifier<GunSmithTableDisplay> getCategoryIdentifier() {
            return id;
        }

        @Override
        public Component getTitle() {
            // The title is the table item's own hover name, so each category reads as its block.
            return icon.getHoverName();
        }

        @Override
        public Renderer getIcon() {
            return EntryStacks.of(icon);
        }

        @Override
        public List<Widget> setupDisplay(GunSmithTableDisplay display, Rectangle bounds) {
            List<Widget> widgets = new ArrayList<>();
            widgets.add(Widgets.createRecipeBase(bounds));
            // getFirst needs at least one output entry. The result slot at x+73 sits near the
            // middle of the 162-pixel width.
            widgets.add(Widgets.createSlot(new Point(bounds.x + 73, bounds.y + 5)).entries(display.getOutputEntries().getFirst()).markOutput());
            List<EntryIngredient> inputs = display.getInputEntries();
            for (int i = 0; i < inputs.size(); i++) {
                // Inputs fill a nine-column grid of 18-pixel cells that starts 29 pixels down. For
                // example, input 10 lands in column 1, row 1, at (x+19, y+47).
                widgets.add(Widgets.createSlot(new Point(bounds.x + 1 + (i % 9) * 18, bounds.y + 29 + (i / 9) * 18))
                        .entries(inputs.get(i)).markInput());
            }
            return widgets;
        }

        @Override
        public int getDisplayWidth(GunSmithTableDisplay display) {
            // 162 is nine 18-pixel columns, which is the width of the input grid.
            return 162;
        }
    }
}
