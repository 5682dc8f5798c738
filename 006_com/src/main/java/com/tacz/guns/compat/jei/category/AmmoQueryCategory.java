/*
 * Lays out a JEI page for one AmmoQueryEntry. The ammo stack sits in a single centred slot at the
 * top, and a line of text under it gives the entry's total gun count. The entry's gun stacks fill
 * a nine-column grid below that. JEI calls setRecipe to place the slots and calls draw each frame
 * to paint the text over the blank background. Both methods read only the entry, so the class
 * keeps no per-entry state, and a page label appears under the grid only when the entry has more
 * than one page.
 */
package com.tacz.guns.compat.jei.category;

import com.tacz.guns.compat.jei.entry.AmmoQueryEntry;
import com.tacz.guns.init.ModCreativeTabs;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * 反向查枪 JEI 配方类别：上半区显示子弹，下半区显示该子弹对应的全部枪械。
 * 当枪械数量超出单页可容纳的格数时，会被拆分为多页条目。
 */
public class AmmoQueryCategory implements IRecipeCategory<AmmoQueryEntry> {
    /**
     * JEI matches entries to this category through this type, so AmmoQueryEntry recipes must be
     * registered under this same constant.
     */
    public static final RecipeType<AmmoQueryEntry> AMMO_QUERY = RecipeType.create("tacz", "ammo_query", AmmoQueryEntry.class);
    private static final Component TITLE = Component.m_237115_("jei.tacz.ammo_query.title");
    /** 背景宽度：9 列槽位 × 18 像素 */
    private static final int WIDTH = 162;
    private static final int COLUMNS = 9;

    private final IDrawableStatic bgDraw;
    private final IDrawable slotDraw;
    private final IDrawable iconDraw;

    public AmmoQueryCategory(IGuiHelper guiHelper) {
        // The background is 156 pixels tall. Grid rows start at y=35 and step by 18, so six rows
        // end by y=143, which leaves room for the page label drawn at y=145.
        this.bgDraw = guiHelper.createBlankDrawable(WIDTH, 156);
        this.slotDraw = guiHelper.getSlotDrawable();
        this.iconDraw = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, ModCreativeTabs.AMMO_TAB.get().m_40787_());
    }

    @Override
    public void draw(AmmoQueryEntry entry, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // 顶部：枪械总数
        Component gunCount = Component.m_237110_("jei.tacz.ammo_query.guns", entry.getTotalGunCount());
        // The x offset is half of what WIDTH leaves after the font's measure of the text is taken
        // away, so the line is centred over the nine columns.
        guiGraphics.m_280614_(font, gunCount, (WIDTH - font.m_92852_(gunCount)) / 2, 22, 0x555555, false);
        // 底部：分页信息（仅在多页时显示）
        if (entry.getPageCount() > 1) {
            Component page = Component.m_237110_("jei.tacz.ammo_query.page", entry.getPageNumber(), entry.getPageCount());
            guiGraphics.m_280614_(font, page, (WIDTH - font.m_92852_(page)) / 2, 145, 0x555555, false);
        }
    }

    /**
     * Guns are INPUT and the ammo is OUTPUT, so JEI lists this entry when a player looks up a
     * gun's uses or the ammo's recipes. The ammo slot's x=73 is (162 - 18) / 2 + 1, which centres
     * it over the grid.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AmmoQueryEntry entry, IFocusGroup focuses) {
        // 顶部中央：子弹（输出）
        builder.addSlot(RecipeIngredientRole.OUTPUT, 73, 1)
                .addItemStack(entry.getAmmoStack())
                .setBackground(slotDraw, -1, -1);
        // 下方：各可用枪械（输入）
        for (int i = 0; i < entry.getGunStacks().size(); i++) {
            // Slot i goes to column i % 9 and row i / 9, 18 pixels apart with a 1-pixel margin.
            // For example, i = 10 lands at x = 19, y = 53. Each frame is drawn one pixel up and to
            // the left, so column 0's frame starts at x = 0 and column 8's ends at x = 162, the
            // full WIDTH.
            int x = 1 + (i % COLUMNS) * 18;
            int y = 35 + (i / COLUMNS) * 18;
            builder.addSlot(RecipeIngredientRole.INPUT, x, y)
                    .addItemStack(entry.getGunStacks().get(i))
                    .setBackground(slotDraw, -1, -1);
        }
    }

    @Override
    public RecipeType<AmmoQueryEntry> getRecipeType() {
        return AMMO_QUERY;
    }

    @Override
    public Component getTitle() {
        return TITLE;
    }

    @Override
    public IDrawable getBackground() {
        return bgDraw;
    }

    @Override
    public IDrawable getIcon() {
        return iconDraw;
    }
}
