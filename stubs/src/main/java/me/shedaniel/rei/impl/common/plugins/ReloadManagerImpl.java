// Stand-in for REI's reload manager: a plugin reload runs as a task that starts when asked (REI
// starts one when the player joins) and finishes on the next client tick, as REI's reload runs off
// the client thread. The registries are emptied, then each "rei_client" entrypoint registers its
// categories, displays, entries and transfer handlers, and REI's own shaped-display serializer
// comes last.
package me.shedaniel.rei.impl.common.plugins;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.impl.client.registry.display.DisplayRegistryImpl;
import me.shedaniel.rei.plugin.common.displays.crafting.DefaultShapedDisplay;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReloadManagerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger("REI");
    private static int running;

    private ReloadManagerImpl() {
    }

    public static synchronized int countRunningReloadTasks() {
        return running;
    }

    /** Starts a reload; the registries stay as they are until it runs. */
    public static synchronized void startReload() {
        running = 1;
        DisplaySerializerRegistry.getInstance().clear();
    }

    /** The client tick: a started reload runs now and finishes. */
    public static synchronized void tick() {
        if (running == 0) {
            return;
        }
        CategoryRegistry.getInstance().clear();
        DisplayRegistryImpl.INSTANCE.clear();
        EntryRegistry.getInstance().clear();
        TransferHandlerRegistry.getInstance().clear();
        java.util.List<REIClientPlugin> plugins;
        try {
            plugins = FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class);
        } catch (RuntimeException e) {
            LOGGER.error("Cannot load the REI plugins", e);
            plugins = java.util.List.of();
        }
        for (REIClientPlugin plugin : plugins) {
            try {
                plugin.registerCategories(CategoryRegistry.getInstance());
                plugin.registerDisplays(DisplayRegistry.getInstance());
                plugin.registerEntries(EntryRegistry.getInstance());
                plugin.registerTransferHandlers(TransferHandlerRegistry.getInstance());
            } catch (RuntimeException e) {
                LOGGER.error("Plugin {} failed to load", plugin.getClass().getName(), e);
            }
        }
        DisplaySerializerRegistry.getInstance().register(Identifier.fromNamespaceAndPath("minecraft", "plugins/crafting/shaped"),
                DefaultShapedDisplay.SERIALIZER);
        running = 0;
    }
}
