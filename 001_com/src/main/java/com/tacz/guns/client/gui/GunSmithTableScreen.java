package com.tacz.guns.client.gui;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.preview.GunPreviewRenderer;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.inventory.GunSmithTableMenu;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The gun smith table's screen: the selected recipe (chosen here with the arrows, or by a recipe
 * viewer's transfer) with its result (a gun also as its model) and materials, and a button that asks
 * the server to craft it.
 */
@Environment(EnvType.CLIENT)
public class GunSmithTableScreen extends AbstractContainerScreen<GunSmithTableMenu> {
    public GunSmithTableScreen(GunSmithTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(Component.literal("<"), button -> step(-1)).bounds(leftPos + 8, topPos + 20, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> step(1)).bounds(leftPos + 148, topPos + 20, 20, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.tacz.gun_smith_table.craft"), button -> craft())
                .bounds(leftPos + 58, topPos + 140, 60, 20).build());
    }

    /** Selects the recipe before or after the selected one. */
    private void step(int by) {
        List<GunSmithTableRecipe> recipes = menu.getRecipes();
        if (recipes.isEmpty()) {
            return;
        }
        GunSmithTableRecipe current = menu.getSelectedRecipe();
        int index = current == null ? (by > 0 ? 0 : recipes.size() - 1)
                : Math.floorMod(menu.indexOf(current.getId()) + by, recipes.size());
        menu.selectFromViewer(recipes.get(index).getId(), true);
    }

    /** Asks the server's menu to craft the selected recipe. */
    private void craft() {
        GunSmithTableRecipe recipe = menu.getSelectedRecipe();
        if (recipe != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, menu.indexOf(recipe.getId()));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        super.extractRenderState(gui, mouseX, mouseY, delta);
        GunSmithTableRecipe recipe = menu.getSelectedRecipe();
        if (recipe == null) {
            return;
        }
        gui.item(recipe.getOutput(), leftPos + 80, topPos + 22);
        if (IGun.getIGunOrNull(recipe.getOutput()) != null) {
            // A gun result is also shown as its model, beside the materials, seen from its side.
            gui.guiRenderState.submitPicturesInPictureState(new GunPreviewRenderer.State(recipe.getOutput(), 90,
                    leftPos + 104, topPos + 58, leftPos + 168, topPos + 136, 32, gui.scissorStack.peek()));
        }
        boolean ready = GunSmithTableMenu.plan(recipe, playerInventory) != null;
        int y = topPos + 46;
        for (GunSmithTableRecipe.Input input : recipe.getInputs()) {
            if (!input.ingredient().items().isEmpty()) {
                gui.item(new ItemStack(input.ingredient().items().getFirst(), input.count()), leftPos + 8, y);
            }
            y += 18;
        }
        gui.text(font, Component.translatable(ready ? "gui.tacz.gun_smith_table.ready" : "gui.tacz.gun_smith_table.missing"),
                leftPos + 30, topPos + 46, ready ? 0xFF3F7F3F : 0xFF7F3F3F, false);
    }
}
