/*
 * Builds the recipe-viewer page that lists the guns using one ammo. The ammo sits in an output
 * slot at the top, a grey line centred under it gives the total gun count, and the guns fill a
 * nine-column grid below. setupDisplay reads both the display's entry lists and its
 * AmmoQueryEntry, so grid slot i must line up with input entry i. A page line is added only when
 * the entry reports more than one page.
 */
package cn.syvenia.tacz.compat.rei.category;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;
import cn.syvenia.tacz.compat.rei.display.AmmoQueryDisplay;

import com.tacz.guns.compat.recipeviewer.AmmoQueryEntry;
import com.tacz.guns.init.ModCreativeTabs;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class AmmoQueryCategory implements DisplayCategory<AmmoQueryDisplay> {
    private static final Component TITLE = Component.translatable("jei.tacz.ammo_query.title");
    private static final int WIDTH = 162;
    private static final int COLUMNS = 9;
    /**
     * The icon is the ammo creative tab's icon item, wrapped once per category instance.
     */
    private final Renderer icon = EntryStacks.of(ModCreativeTabs.AMMO_TAB.getIconItem());

    @Override
    public List<Widget> setupDisplay(AmmoQueryDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        AmmoQueryEntry entry = display.getEntry();
        int startX = bounds.x;
        int startY = bounds.y;

        // Output entry 0 must exist, or get(0) throws before any widget is built.
        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 1))
                .entries(display.getOutputEntries().get(0))
                .markOutput());

        for (int i = 0; i < entry.getGunStacks().size(); i++) {
            // The column is i mod 9 and the row is i div 9, each 18 px apart, so i = 10 lands at x
            // 19, y 53. The input list needs at least as many entries as there are gun stacks.
            int x = 1 + (i % COLUMNS) * 18;
            int y = 35 + (i / COLUMNS) * 18;
            widgets.add(Widgets.createSlot(new Point(startX + x, startY + y))
                    .entries(display.getInputEntries().get(i))
                    .markInput());
        }

        Font font = Minecraft.getInstance().font;
        Component gunsLabel = Component.translatable("jei.tacz.ammo_query.guns", entry.getTotalGunCount());
        widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) -> {
            // Centring halves the width left over after the label, so a 60 px label starts at x
            // 51.
            guiGraphics.drawString(font, gunsLabel, startX + (WIDTH - font.width(gunsLabel)) / 2, startY + 22, 0xFF555555, false);
        }));

        // The page line at y 145 sits below the grid, where a sixth row would start at y 125.
        if (entry.getPageCount() > 1) {
            Component page = Component.translatable("jei.tacz.ammo_query.page",
                    entry.getPageNumber(), entry.getPageCount());
            widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) -> {
                guiGraphics.drawString(font, page, startX + (WIDTH - font.width(page)) / 2, startY + 145, 0xFF555555, false);
            }));
        }

        return widgets;
    }

    @Override
    public CategoryIdentifier<? extends AmmoQueryDisplay> getCategoryIdentifier() {
        return REIClientPlugin.AMMO_QUERY;
    }

    @Override
    public Component getTitle() {
        return TITLE;
    }

    @Override
    public Renderer getIcon() {
        return icon;
    }

    @Override
    public int getDisplayHeight() {
        // 156 px leaves room for the grid and for the page line at y 145.
        return 156;
    }

    @Override
    public int getDisplayWidth(AmmoQueryDisplay display) {
        return WIDTH;
    }
}
