/*
 * Lays out the recipe-viewer page listing the attachments a gun accepts, one page of them at a
 * time. The gun (the display's single output) sits centred at the top. Each attachment stack of
 * the entry gets an input slot in a grid of 9 columns. A heading shows the attachment type's
 * translated name and the entry's total count. A page counter appears below the grid only when the
 * entry reports more than one page. GunAttachmentQueryDisplay supplies the ingredients, and both
 * return REIClientPlugin.GUN_ATTACHMENT_QUERY.
 */
package cn.syvenia.tacz.compat.rei.category;

import cn.syvenia.tacz.compat.rei.REIClientPlugin;
import cn.syvenia.tacz.compat.rei.display.GunAttachmentQueryDisplay;

import com.tacz.guns.compat.recipeviewer.GunAttachmentQueryEntry;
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
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class GunAttachmentQueryCategory implements DisplayCategory<GunAttachmentQueryDisplay> {
    private static final Component TITLE = Component.translatable("jei.tacz.gun_attachment_query.title");
    private static final int WIDTH = 162;
    /**
     * 9 columns of 18 pixels make 162, so a full row spans WIDTH exactly.
     */
    private static final int COLUMNS = 9;

    private final Renderer icon = EntryStacks.of(ModCreativeTabs.GUN_RIFLE_TAB.getIconItem());

    @Override
    public List<Widget> setupDisplay(GunAttachmentQueryDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        GunAttachmentQueryEntry entry = display.getEntry();
        widgets.add(Widgets.createRecipeBase(bounds));

        List<EntryIngredient> inputs = display.getInputEntries();
        int startX = bounds.x;
        int startY = bounds.y;
        widgets.add(Widgets.createSlot(new Point(startX + 73, startY + 1))
                .entries(display.getOutputEntries().getFirst()).markOutput());
        // The bound comes from the entry's stack list but slots index the display's input list;
        // GunAttachmentQueryDisplay builds one input per stack in the same order, so the indices
        // line up. For example, i = 10 gives x = 1 + 1 * 18 = 19 and y = 35 + 1 * 18 = 53.
        for (int i = 0; i < entry.getAttachmentStacks().size(); i++) {
            int x = 1 + (i % COLUMNS) * 18;
            int y = 35 + (i / COLUMNS) * 18;
            widgets.add(Widgets.createSlot(new Point(startX + x, startY + y))
                    .entries(inputs.get(i)).markInput());
        }

        Font font = Minecraft.getInstance().font;
        // The key is built from the type's enum name lowercased with Locale.ROOT, so a name such
        // as SCOPE gives "tacz.type.scope.name" whatever the system locale is.
        Component typeName = Component.translatable(
                "tacz.type." + entry.getAttachmentType().name().toLowerCase(Locale.ROOT) + ".name");
        // The heading shows the entry's total attachment count, which comes from the entry rather
        // than from the number of slots drawn here.
        Component groupTitle = Component.translatable("jei.tacz.gun_attachment_query.group",
                typeName, entry.getTotalAttachmentCount());
        widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) ->
                guiGraphics.drawString(font, groupTitle,
                        startX + (WIDTH - font.width(groupTitle)) / 2, startY + 22,
                        0xFF555555, false)));

        // The page line is drawn at y 145, below the grid, and is skipped when everything fits on
        // one page.
        if (entry.getPageCount() > 1) {
            Component page = Component.translatable("jei.tacz.gun_attachment_query.page",
                    entry.getPageNumber(), entry.getPageCount());
            widgets.add(Widgets.createDrawableWidget((guiGraphics, mouseX, mouseY, delta) ->
                    guiGraphics.drawString(font, page,
                            startX + (WIDTH - font.width(page)) / 2, startY + 145,
                            0xFF555555, false)));
        }
        return widgets;
    }

    @Override
    public CategoryIdentifier<? extends GunAttachmentQueryDisplay> getCategoryIdentifier() {
        return REIClientPlugin.GUN_ATTACHMENT_QUERY;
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
        // Tall enough to hold the grid, which starts at y 35, and the page line at y 145.
        return 156;
    }

    @Override
    public int getDisplayWidth(GunAttachmentQueryDisplay display) {
        return WIDTH;
    }
}
