/*
 * Lays out one page of a GunAttachmentQueryEntry in JEI: the gun in a centred top slot, then a
 * heading with the attachment type and the total number of matching attachments, then that page's
 * attachment stacks in a nine-column grid. An entry carries one page of one type. A gun with
 * several allowed types, or with more attachments than one page holds, therefore gets several
 * entries. draw adds a page label only when the entry's page count is above one.
 */
package com.tacz.guns.compat.jei.category;

import com.tacz.guns.compat.jei.entry.GunAttachmentQueryEntry;
import com.tacz.guns.init.ModCreativeTabs;

import java.util.Locale;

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
 * 反向查配件 JEI 配方类别：上半区显示枪械，下半区显示该枪可用的某一类配件。
 * 当配件数量超出单页可容纳的格数时，会被拆分为多页条目。
 */
public class GunAttachmentQueryCategory implements IRecipeCategory<GunAttachmentQueryEntry> {
    /**
     * Entries must be registered under this type for JEI to pair them with this layout.
     */
    public static final RecipeType<GunAttachmentQueryEntry> GUN_ATTACHMENT_QUERY = RecipeType.create("tacz", "gun_attachment_query", GunAttachmentQueryEntry.class);
    private static final Component TITLE = Component.m_237115_("jei.tacz.gun_attachment_query.title");
    /** 背景宽度：9 列槽位 × 18 像素 */
    private static final int WIDTH = 162;
    private static final int COLUMNS = 9;

    private final IDrawableStatic bgDraw;
    private final IDrawable slotDraw;
    private final IDrawable iconDraw;

    public GunAttachmentQueryCategory(IGuiHelper guiHelper) {
        // A height of 156 fits six rows. AttachmentQueryData pages at 54 stacks, which is exactly
        // 6 rows of 9, so the last row's frames end at y=143, above the page label at y=145.
        this.bgDraw = guiHelper.createBlankDrawable(WIDTH, 156);
        this.slotDraw = guiHelper.getSlotDrawable();
        this.iconDraw = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, ModCreativeTabs.GUN_RIFLE_TAB.get().m_40787_());
    }

    @Override
    public void draw(GunAttachmentQueryEntry entry, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // 顶部：配件分组信息（类型名 + 配件总数）
        Component typeName = Component.m_237115_("tacz.type." + entry.getAttachmentType().name().toLowerCase(Locale.ROOT) + ".name");
        // The count is the total across all pages, not the size of this page's slice, so every
        // page of one group shows the same number.
        Component group = Component.m_237110_("jei.tacz.gun_attachment_query.group", typeName, entry.getTotalAttachmentCount());
        guiGraphics.m_280614_(font, group, (WIDTH - font.m_92852_(group)) / 2, 22, 0x555555, false);
        // 底部：分页信息（仅在多页时显示）
        if (entry.getPageCount() > 1) {
            Component page = Component.m_237110_("jei.tacz.gun_attachment_query.page", entry.getPageNumber(), entry.getPageCount());
            guiGraphics.m_280614_(font, page, (WIDTH - font.m_92852_(page)) / 2, 145, 0x555555, false);
        }
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GunAttachmentQueryEntry entry, IFocusGroup focuses) {
        // 顶部中央：枪械（输出）
        builder.addSlot(RecipeIngredientRole.OUTPUT, 73, 1)
                .addItemStack(entry.getGunStack())
                .setBackground(slotDraw, -1, -1);
        // 下方：各配件（输入）
        for (int i = 0; i < entry.getAttachmentStacks().size(); i++) {
            // Slot i goes to column i % 9 and row i / 9. For example, i = 53, the last slot of a
            // full page, is column 8, row 5, which gives x = 145, y = 125.
            int x = 1 + (i % COLUMNS) * 18;
            int y = 35 + (i / COLUMNS) * 18;
            builder.addSlot(RecipeIngredientRole.INPUT, x, y)
                    .addItemStack(entry.getAttachmentStacks().get(i))
                    .setBackground(slotDraw, -1, -1);
        }
    }

    @Override
    public RecipeType<GunAttachmentQueryEntry> getRecipeType() {
        return GUN_ATTACHMENT_QUERY;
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
