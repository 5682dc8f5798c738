/*
 * Writes two gun packs, alpha and beta, each with one rifle, into a temporary game folder and
 * starts the game on it. It then builds the rifle tab and a creative screen on that tab.
 * CreativePackFilters adds its buttons through a collecting sink, and pressing them by label
 * changes which items the screen's menu lists. The menu is read back as the sorted namespaces of
 * its gun ids.
 */
package com.tacz.guns.client.gui.components;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.init.ModCreativeTabs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The creative filter bar that CreativeModeInventoryScreenMixin adds: one button per gun pack in a tab. */
class CreativePackFiltersTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void aPackButtonShowsOnlyThatPacksItemsAndAllShowsThemAgain() throws IOException {
        for (String pack : List.of("alpha", "beta")) {
            // Each pack gets a meta file naming its namespace, an index entry and a gun data file
            // whose ammo is that pack's round.
            Path data = gameDir.resolve("tacz/" + pack + "/data/" + pack);
            write(gameDir.resolve("tacz/" + pack + "/gunpack.meta.json"), "{\"namespace\": \"" + pack + "\"}");
            write(data.resolve("index/guns/rifle.json"), "{\"name\": \"rifle\", \"display\": \"" + pack + ":rifle\", \"data\": \"" + pack + ":rifle\", \"type\": \"rifle\"}");
            write(data.resolve("data/guns/rifle.json"), "{\"ammo\": \"" + pack + ":round\"}");
        }
        // Set before the game starts, so the start loads both packs.
        FabricLoader.getInstance().setGameDir(gameDir);
        new StartedGame();
        CreativeModeTab tab = ModCreativeTabs.GUN_RIFLE_TAB;
        // Fills the tab's contents before the screen is made on it.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(Minecraft.getInstance().player, tab);
        List<AbstractWidget> widgets = new ArrayList<>();
        // Widgets are gathered in a list so the test can find and press them; the refresh callback
        // does nothing.
        new CreativePackFilters(screen, () -> { }).init(widgets::add, tab, 0, 0);
        assertEquals(List.of("alpha", "beta"), namespaces(screen));

        press(widgets, "beta");
        assertEquals(List.of("beta"), namespaces(screen));
        press(widgets, "gui.tacz.creative_pack_filter.all");
        assertEquals(List.of("alpha", "beta"), namespaces(screen));
    }

    private static void press(List<AbstractWidget> widgets, String label) {
        // Presses the first button whose shown text matches. The All button's text shows as its
        // translation key, and a missing label throws.
        widgets.stream().filter(w -> w.getMessage().getString().equals(label)).map(Button.class::cast).findFirst().orElseThrow().onPress();
    }

    private static List<String> namespaces(CreativeModeInventoryScreen screen) {
        // Every listed item must be a gun here, as the lookup result is used without a null check;
        // sorting makes the tab's order irrelevant.
        return screen.getMenu().items.stream().map(stack -> IGun.getIGunOrNull(stack).getGunId(stack).getNamespace()).sorted().toList();
    }
}
