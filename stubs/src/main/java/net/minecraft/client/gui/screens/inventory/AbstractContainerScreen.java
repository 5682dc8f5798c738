// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, its image centred on screen.
// A click on a slot goes to the server's menu (shift: quick move); a frame draws the slots' items,
// the labels and the hovered slot's tooltip; closing the screen closes the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    /** The image's left and top edge on screen (the game keeps them to the screen itself). */
    public int leftPos() {
        return leftPos;
    }

    public int topPos() {
        return topPos;
    }

    /** Whether the mouse is over the rectangle, given relative to the image's corner. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos;
        double relY = mouseY - topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    private net.minecraft.world.inventory.Slot getHoveredSlot(double mouseX, double mouseY) {
        for (net.minecraft.world.inventory.Slot slot : menu.slots) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        net.minecraft.world.inventory.Slot slot = getHoveredSlot(event.x(), event.y());
        if (slot == null || (event.button() != 0 && event.button() != 1)) {
            return false;
        }
        boolean shift = com.mojang.blaze3d.platform.InputConstants.isKeyDown(com.mojang.blaze3d.platform.InputConstants.KEY_LSHIFT)
                || com.mojang.blaze3d.platform.InputConstants.isKeyDown(com.mojang.blaze3d.platform.InputConstants.KEY_RSHIFT);
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, event.button(),
                shift ? net.minecraft.world.inventory.ClickType.QUICK_MOVE : net.minecraft.world.inventory.ClickType.PICKUP, minecraft.player);
        return true;
    }

    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        return false;
    }

    protected java.util.List<Component> getTooltipFromContainerItem(net.minecraft.world.item.ItemStack stack) {
        return stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY, minecraft.player,
                net.minecraft.world.item.TooltipFlag.NORMAL);
    }

    /** The hovered slot's item tooltip, when the cursor holds nothing. */
    protected void extractTooltip(net.minecraft.client.gui.GuiGraphicsExtractor gui, int mouseX, int mouseY) {
        net.minecraft.world.inventory.Slot slot = getHoveredSlot(mouseX, mouseY);
        if (slot != null && slot.hasItem() && menu.getCarried().isEmpty()) {
            gui.setTooltipForNextFrame(font, getTooltipFromContainerItem(slot.getItem()), slot.getItem().getTooltipImage(), mouseX, mouseY);
        }
    }

    /** The widgets, then the slots' items, the labels and the tooltip. */
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        super.extractRenderState(gui, mouseX, mouseY, delta);
        for (net.minecraft.world.inventory.Slot slot : menu.slots) {
            if (slot.hasItem()) {
                gui.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
        }
        gui.text(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
        gui.text(font, playerInventory.getDisplayName(), leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFF404040, false);
        extractTooltip(gui, mouseX, mouseY);
    }

    /** Closing the screen closes the menu: the server is told, as by the container-close packet. */
    @Override
    public void onClose() {
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        if (player != null && player.containerMenu == menu) {
            player.containerMenu = null;
            if (player.serverPlayer() instanceof net.minecraft.server.level.ServerPlayer server) {
                server.getServer().execute(server::doCloseContainer);
            }
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
