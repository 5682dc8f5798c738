/*
 * Lays out the recipe-viewer page that lists attachments against one gun for a single attachment
 * type. The gun sits in an output slot at the top, a centred grey title names the type and the
 * total count, and the attachments fill a nine-column grid below. A page line is added when the
 * entry spans more than one page. Grid slot i reads input entry i, which GunAttachmentQueryDisplay
 * fills from the same attachment stack list in the same order.
 */
package com.tacz.guns.compat.jrei.rei.category;

import com.tacz.guns.compat.jrei.common.entry.GunAttachmentQueryEntry;
import com.tacz.guns.compat.jrei.rei.GunModREIClientPlugin;
import com.tacz.guns.compat.jrei.rei.display.GunAttachmentQueryDisplay;
import com.tacz.guns.init.ModCreativeTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;

public class GunAttachmentQueryCategory implements DisplayCategory<GunAttachmentQueryDisplay> {
    private static final class_2561 TITLE = class_2561.method_43471("jei.tacz.gun_attachment_query.title");
    private static final int WIDTH = 162;
    private static final int COLUMNS = 9;
    private final Renderer icon = EntryStacks.of(ModCreativeTabs.GUN_RIFLE_TAB.method_7747());

    @Override
    public List<Widget> setupDisplay(GunAttachmentQueryDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        GunAttachmentQueryEntry entry = display.getEntry();
        int startX = bounds.x;
        int startY = bounds.y;

        // Output entry 0 must exist, and the display always puts the gun stack there.
        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 1))
                .entries(display.getOutputEntries().get(0))
                .markOutput());

        for (int i = 0; i < entry.getAttachmentStacks().size(); i++) {
            // This is the same grid as the ammo page: i mod 9 picks the column and i div 9 the
            // row, 18 px apart, so i = 9 opens the second row at x 1, y 53.
            int x = 1 + (i % COLUMNS) * 18;
            int y = 35 + (i / COLUMNS) * 18;
            widgets.add(Widgets.createSlot(new Point(startX + x, startY + y))
                    .entries(display.getInputEntries().get(i))
                    .markInput());
        }

        class_327 font = class_310.method_1551().field_1772;
        // The key comes from the enum constant name lowercased with Locale.ROOT, so a constant
        // FOO_BAR yields tacz.type.foo_bar.name in any system locale.
        class_2561 attachmentType = class_2561.method_43471("tacz.type." + entry.getAttachmentType().name().toLowerCase(Locale.ROOT) + ".name");
        // The text is built once per setup and captured by the draw lambdas, not rebuilt each
        // frame.
        class_2561 groupTitle = class_2561.method_43469("jei.tacz.gun_attachment_query.group", attachmentType, entry.getTotalAttachmentCount());
        widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) -> {
            guiGraphics.method_51439(font, groupTitle, startX + (WIDTH - font.method_27525(groupTitle)) / 2, startY + 22, 0x555555, false);
        }));

        // Results that fit on one page get no page line, which leaves the space below the grid
        // empty.
        if (entry.getPageCount() > 1) {
            class_2561 page = class_2561.method_43469("jei.tacz.gun_attachment_query.page",
                    entry.getPageNumber(), entry.getPageCount());
            widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) -> {
                guiGraphics.method_51439(font, page, startX + (WIDTH - font.method_27525(page)) / 2, startY + 145, 0x555555, false);
            }));
        }

        return widgets;
    }

    @Override
    public CategoryIdentifier<? extends GunAttachmentQueryDisplay> getCategoryIdentifier() {
        return GunModREIClientPlugin.GUN_ATTACHMENT_QUERY;
    }

    @Override
    public class_2561 getTitle() {
        return TITLE;
    }

    @Override
    public Renderer getIcon() {
        return icon;
    }

    @Override
    public int getDisplayHeight() {
        return 156;
    }

    @Override
    public int getDisplayWidth(GunAttachmentQueryDisplay display) {
        return WIDTH;
    }
}
