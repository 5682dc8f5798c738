/*
 * Lays out a fixed two-slot JEI page for a GunAmmoQueryEntry: the gun in a centred slot at the
 * top, a fixed ammo label across the middle, and the one ammo stack in a centred slot below. Each
 * entry pairs exactly one gun with one ammo stack, so no grid or paging is needed. JEI calls
 * setRecipe to place both slots and draw to paint the label.
 */
package com.tacz.guns.compat.jei.category;

import com.tacz.guns.compat.jei.entry.GunAmmoQueryEntry;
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
 * 反向查弹药 JEI 配方类别：上方显示枪械，下方显示其可用弹药。
 */
public class GunAmmoQueryCategory implements IRecipeCategory<GunAmmoQueryEntry> {
    /**
     * Entries for this page must be registered under this type for JEI to route them here.
     */
    public static final RecipeType<GunAmmoQueryEntry> GUN_AMMO_QUERY = RecipeType.create("tacz", "gun_ammo_query", GunAmmoQueryEntry.class);
    private static final Component TITLE = Component.m_237115_("jei.tacz.gun_ammo_query.title");
    private static final Component AMMO_LABEL = Component.m_237115_("jei.tacz.gun_ammo_query.ammo");
    /** 背景宽度 */
    private static final int WIDTH = 162;

    private final IDrawableStatic bgDraw;
    private final IDrawable slotDraw;
    private final IDrawable iconDraw;

    public GunAmmoQueryCategory(IGuiHelper guiHelper) {
        // The page is 58 pixels tall. The gun slot sits at y=1 and the label at y=24. The ammo
        // slot at y=39 has its frame from y=38 to y=56, so it fits inside the background.
        this.bgDraw = guiHelper.createBlankDrawable(WIDTH, 58);
        this.slotDraw = guiHelper.getSlotDrawable();
        this.iconDraw = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, ModCreativeTabs.GUN_RIFLE_TAB.get().m_40787_());
    }

    @Override
    public void draw(GunAmmoQueryEntry entry, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The text is centred by halving what WIDTH leaves after the label's measured size.
        guiGraphics.m_280614_(font, AMMO_LABEL, (WIDTH - font.m_92852_(AMMO_LABEL)) / 2, 24, 0x555555, false);
    }

    /**
     * Both slots share x=73, so they line up vertically. Because the gun is OUTPUT and the ammo is
     * INPUT, JEI shows this entry under the gun's recipes and under the ammo's uses.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GunAmmoQueryEntry entry, IFocusGroup focuses) {
        // 上方：枪械（输出）
        builder.addSlot(RecipeIngredientRole.OUTPUT, 73, 1)
                .addItemStack(entry.getGunStack())
                .setBackground(slotDraw, -1, -1);
        // 下方：弹药（输入）
        builder.addSlot(RecipeIngredientRole.INPUT, 73, 39)
                .addItemStack(entry.getAmmoStack())
                .setBackground(slotDraw, -1, -1);
    }

    @Override
    public RecipeType<GunAmmoQueryEntry> getRecipeType() {
        return GUN_AMMO_QUERY;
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
