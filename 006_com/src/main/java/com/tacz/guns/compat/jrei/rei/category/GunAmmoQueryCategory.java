/*
 * Lays out the recipe-viewer page that pairs a gun with its ammo. A recipe background covers the
 * bounds, the gun sits in an output slot at the top, the ammo in an input slot below it, and a
 * grey label lies between them. It reads index 0 of the display's output and input lists, which
 * GunAmmoQueryDisplay fills with one entry each. It is tied to that display through
 * GUN_AMMO_QUERY.
 */
package com.tacz.guns.compat.jrei.rei.category;

import com.tacz.guns.compat.jrei.rei.GunModREIClientPlugin;
import com.tacz.guns.compat.jrei.rei.display.GunAmmoQueryDisplay;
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

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;

public class GunAmmoQueryCategory implements DisplayCategory<GunAmmoQueryDisplay> {
    private static final class_2561 TITLE = class_2561.method_43471("jei.tacz.gun_ammo_query.title");
    private static final class_2561 AMMO_LABEL = class_2561.method_43471("jei.tacz.gun_ammo_query.ammo");
    private static final int WIDTH = 162;
    private final Renderer icon = EntryStacks.of(ModCreativeTabs.GUN_RIFLE_TAB.method_7747());

    @Override
    public List<Widget> setupDisplay(GunAmmoQueryDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        // The background is added first so it is drawn beneath the slots and the label.
        widgets.add(Widgets.createRecipeBase(bounds));

        int startX = bounds.x;
        int startY = bounds.y;

        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 5))
                .entries(display.getOutputEntries().get(0))
                .markOutput());

        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 35))
                .entries(display.getInputEntries().get(0))
                .markInput());

        // The font is fetched once here and captured by the draw lambda below.
        class_327 font = class_310.method_1551().field_1772;
        widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) -> {
            // The x offset is half of WIDTH minus the value method_27525 gives for the label,
            // which centres it. y 24 falls between the slot rows at 5 and 35.
            guiGraphics.method_51439(font, AMMO_LABEL, startX + (WIDTH - font.method_27525(AMMO_LABEL)) / 2, startY + 24, 0x555555, false);
        }));

        return widgets;
    }

    @Override
    public CategoryIdentifier<? extends GunAmmoQueryDisplay> getCategoryIdentifier() {
        return GunModREIClientPlugin.GUN_AMMO_QUERY;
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
        // 58 px covers the ammo slot at y 35 plus its 18 px height, with a few pixels spare.
        return 58;
    }

    @Override
    public int getDisplayWidth(GunAmmoQueryDisplay display) {
        return WIDTH;
    }
}
