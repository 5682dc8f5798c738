/*
 * Lays out the recipe-viewer page that shows which ammo a gun takes. setupDisplay puts the gun
 * (the display's one output) in a top slot and the ammo (its one input) in a lower slot, with a
 * centred grey label between them. The category and GunAmmoQueryDisplay both return
 * REIClientPlugin.GUN_AMMO_QUERY, which pairs them. The page is a fixed 162 by 58 pixels.
 */
package cn.syvenia.tacz.compat.rei.category;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;
import cn.syvenia.tacz.compat.rei.display.GunAmmoQueryDisplay;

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

public class GunAmmoQueryCategory implements DisplayCategory<GunAmmoQueryDisplay> {
    private static final Component TITLE = Component.translatable("jei.tacz.gun_ammo_query.title");
    private static final Component AMMO_LABEL = Component.translatable("jei.tacz.gun_ammo_query.ammo");
    /**
     * Used both as the page width and as the span the label is centred in, so changing it moves
     * the label too.
     */
    private static final int WIDTH = 162;

    private final Renderer icon = EntryStacks.of(ModCreativeTabs.GUN_RIFLE_TAB.getIconItem());

    @Override
    public List<Widget> setupDisplay(GunAmmoQueryDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        widgets.add(Widgets.createRecipeBase(bounds));

        int startX = bounds.x;
        int startY = bounds.y;
        // An x offset of 73 is (162 - 16) / 2, which centres a 16-pixel item across the page
        // width.
        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 5))
                .entries(display.getOutputEntries().getFirst()).markOutput());
        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 35))
                .entries(display.getInputEntries().getFirst()).markInput());

        Font font = Minecraft.getInstance().font;
        // The label is centred on each draw, for example a 40-pixel label gives startX + (162 -
        // 40) / 2 = startX + 61. It is drawn at y 24, between the slots at 5 and 35, in opaque
        // grey with no shadow.
        widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) ->
                guiGraphics.drawString(font, AMMO_LABEL,
                        startX + (WIDTH - font.width(AMMO_LABEL)) / 2, startY + 24,
                        0xFF555555, false)));
        return widgets;
    }

    @Override
    public CategoryIdentifier<? extends GunAmmoQueryDisplay> getCategoryIdentifier() {
        return REIClientPlugin.GUN_AMMO_QUERY;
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
        // Leaves room below the lower slot, which starts at y 35.
        return 58;
    }

    @Override
    public int getDisplayWidth(GunAmmoQueryDisplay display) {
        return WIDTH;
    }
}
