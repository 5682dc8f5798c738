// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory, showing the items of
// the selected tab in its item picker, scrolled by scrollOffs.
package net.minecraft.client.gui.screens.inventory;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;
    private float scrollOffs;

    public CreativeModeInventoryScreen(Player player, CreativeModeTab tab) {
        super(new ItemPickerMenu(), player.getInventory(), Component.empty(), 195, 136);
        if (selectedTab == null) {
            selectedTab = tab;
        }
    }

    @Override
    protected void init() {
        super.init();
        selectTab(selectedTab);
    }

    /** Shows the tab's items from the top. */
    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        scrollOffs = 0.0F;
        refreshCurrentTabContents(tab.getDisplayItems());
    }

    public void refreshCurrentTabContents(Collection<ItemStack> items) {
        menu.items.clear();
        menu.items.addAll(items);
        menu.scrollTo(scrollOffs);
    }

    public float scrollOffs() {
        return scrollOffs;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scrollOffs = Math.clamp(scrollOffs - (float) scrollY / Math.max(1, menu.items.size() / 9), 0.0F, 1.0F);
        menu.scrollTo(scrollOffs);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();

        public ItemPickerMenu() {
            super(null, 0);
        }

        /**
         * Empty in this stub, so scrolling moves no items into the slots; in the game, this method
         * fills the menu's slots with the rows of items shown at the given position.
         */
        public void scrollTo(float position) {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
