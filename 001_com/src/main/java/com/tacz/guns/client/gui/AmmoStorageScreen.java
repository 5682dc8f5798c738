/*
 * Draws a container screen whose storage area is not made of real slots. The menu's entries are
 * painted into a 9-column grid of cells, and clicks on those cells are sent to the server as
 * ClientMessageAmmoStorageClick packets carrying an entry id and an action, bypassing normal slot
 * handling. The background is built from strips of the generic chest texture, then a status line,
 * a capacity bar and each entry's sample item with a compact count are drawn on top.
 * getVirtualCell is the one hit test shared by hover highlighting, tooltips and clicks, and
 * virtualClickButton links a virtual click to its matching drag and release events.
 */
package com.tacz.guns.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.inventory.AmmoStorageEntry;
import com.tacz.guns.inventory.AmmoStorageMenu;
import com.tacz.guns.network.message.ClientMessageAmmoStorageClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class AmmoStorageScreen extends AbstractContainerScreen<AmmoStorageMenu> {
    private static final Identifier CONTAINER_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int CONTAINER_ROWS = 3;
    /**
     * Button that started a virtual cell click, or -1 when none is in progress. mouseClicked sets
     * it and mouseReleased clears it; while it is set, mouseDragged swallows every drag.
     */
    private int virtualClickButton = -1;

    public AmmoStorageScreen(AmmoStorageMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 194);
        // With imageHeight 194 this puts the inventory label at y 100, just inside the player
        // inventory strip drawn from y 97.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);
        // 17 header rows + 26 stretched rows + 54 slot rows = 97, so the player inventory strip
        // starts right where the storage part ends.
        int storageHeight = 97;

        // Header, stretched status area, three slot rows, then the player inventory part of the texture
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, 17, 256, 256);
        // Repeats one plain 1-pixel texture row 26 times to make room for the status labels at y
        // 18 and the capacity bar at y 31 to 37.
        for (int row = 0; row < 26; row++) {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_LOCATION, leftPos, topPos + 17 + row, 0.0F, 13.0F, imageWidth, 1, 256, 256);
        }
        // Three 18-pixel slot rows drawn at y 43, so the cells at y 44, 62 and 80 sit inside their
        // slot frames.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_LOCATION, leftPos, topPos + 17 + 26, 0.0F, 17.0F, imageWidth, 54, 256, 256);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_LOCATION, leftPos, topPos + storageHeight, 0.0F, 126.0F, imageWidth, 96, 256, 256);
        renderCapacity(guiGraphics);

        List<AmmoStorageEntry> entries = menu.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            AmmoStorageEntry entry = entries.get(i);
            // Entry i goes to column i % 9 and row i / 9. For example, entry 10 lands at column 1,
            // row 1, which is leftPos + 26, topPos + 62. getVirtualCell and the hover highlight
            // below use the same layout.
            int x = leftPos + 8 + i % 9 * 18;
            int y = topPos + 44 + i / 9 * 18;
            guiGraphics.item(entry.sample(), x, y);
            renderSizeLabel(guiGraphics, x, y, formatCount(entry.count()));
        }

        // Drawn after the items so the translucent white overlay tints the hovered item.
        int hovered = getVirtualCell(mouseX, mouseY);
        if (hovered >= 0) {
            int x = leftPos + 8 + hovered % 9 * 18;
            int y = topPos + 44 + hovered / 9 * 18;
            guiGraphics.fill(x, y, x + 16, y + 16, 0x66FFFFFF);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // The status area spans the labels and the capacity bar. The free amount is clamped at
        // zero in case used exceeds capacity.
        if (isHovering(8, 17, 160, 21, mouseX, mouseY)) {
            guiGraphics.setTooltipForNextFrame(font, List.of(
                    Component.translatable("gui.tacz.ammo_storage.capacity_detail", menu.getUsedStacks(), menu.getCapacityStacks()),
                    Component.translatable("gui.tacz.ammo_storage.free_capacity", Math.max(0L, menu.getCapacityStacks() - menu.getUsedStacks()))
            ), Optional.empty(), mouseX, mouseY);
            return;
        }
        int cell = getVirtualCell(mouseX, mouseY);
        // Only filled cells show an entry tooltip, and only while nothing is carried. Empty cells,
        // and any hover while carrying an item, fall through to the default tooltip.
        if (cell >= 0 && cell < menu.getEntries().size() && menu.getCarried().isEmpty()) {
            AmmoStorageEntry entry = menu.getEntries().get(cell);
            List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(entry.sample()));
            tooltip.add(Component.translatable("gui.tacz.ammo_storage.count", entry.count()).withStyle(ChatFormatting.GRAY));
            // The remaining line turns red once the entry has no room left.
            tooltip.add(Component.translatable("gui.tacz.ammo_storage.remaining", entry.remainingCapacity()).withStyle(entry.remainingCapacity() == 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
            guiGraphics.setTooltipForNextFrame(font, tooltip, entry.sample().getTooltipImage(), mouseX, mouseY);
            return;
        }
        super.extractTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        int cell = getVirtualCell(mouseX, mouseY);
        // Only left (0) and right (1) clicks are handled here. A click on an empty cell still
        // sends a packet, with entry id -1.
        if (cell >= 0 && (button == 0 || button == 1)) {
            int entryId = cell < menu.getEntries().size() ? menu.getEntries().get(cell).id() : -1;
            // Either the left or the right shift key selects quick-move
            AmmoStorageMenu.Action action = InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT)
                    ? AmmoStorageMenu.Action.QUICK_MOVE
                    : button == 1 ? AmmoStorageMenu.Action.PICKUP_HALF : AmmoStorageMenu.Action.PICKUP;
            ClientPlayNetworking.send(new ClientMessageAmmoStorageClick(menu.containerId, entryId, action));
            // Remembered so the drag and release belonging to this click are consumed instead of
            // reaching the base screen.
            virtualClickButton = button;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While a virtual click is held, drags of any button are consumed, so the base screen's
        // drag handling never starts.
        return virtualClickButton >= 0 || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // Only releasing the same button that started the virtual click ends it.
        if (button == virtualClickButton) {
            virtualClickButton = -1;
            return true;
        }
        return super.mouseReleased(event);
    }

    private int getVirtualCell(double mouseX, double mouseY) {
        // Iterates over every storage cell rather than only the filled entries, so empty cells are
        // hit too. The coordinates are relative because isHovering adds leftPos and topPos. Cells
        // are 16 px wide on an 18 px pitch, so the 2 px gaps between them return -1.
        for (int cell = 0; cell < AmmoStorageMenu.STORAGE_SLOT_COUNT; cell++) {
            int x = 8 + cell % 9 * 18;
            int y = 44 + cell / 9 * 18;
            if (isHovering(x, y, 16, 16, mouseX, mouseY)) {
                return cell;
            }
        }
        return -1;
    }

    private void renderCapacity(GuiGraphicsExtractor guiGraphics) {
        Component capacity = Component.translatable("gui.tacz.ammo_storage.capacity", menu.getUsedStacks(), menu.getCapacityStacks());
        Component types = Component.translatable("gui.tacz.ammo_storage.types", menu.getEntries().size(), AmmoStorageBlockEntity.MAX_AMMO_TYPES);
        renderStatusLabel(guiGraphics, capacity, leftPos + 8, false, 0xFF404040);
        // The type count turns red when the number of entries has reached MAX_AMMO_TYPES.
        renderStatusLabel(guiGraphics, types, leftPos + imageWidth - 8, true, menu.getEntries().size() == AmmoStorageBlockEntity.MAX_AMMO_TYPES ? 0xFFAA3030 : 0xFF404040);

        int x = leftPos + 8;
        int y = topPos + 31;
        // A capacity of zero or less gives an empty bar instead of dividing by zero, and
        // overfilling is clamped to a full bar.
        double fullness = menu.getCapacityStacks() <= 0 ? 0.0D : Math.min(1.0D, menu.getUsedStacks() / (double) menu.getCapacityStacks());
        // Red when full, amber from 75%, green below that.
        int color = fullness >= 1.0D ? 0xFFC45A48 : fullness >= 0.75D ? 0xFFD7A744 : 0xFF65A85C;
        guiGraphics.fill(x, y, x + 160, y + 6, 0xFF373737);
        guiGraphics.fill(x + 1, y + 1, x + 159, y + 5, 0xFF777777);
        // The inner bar is 158 px wide. For example, 30 of 40 stacks gives fullness 0.75, and
        // 118.5 rounds to a 119 px amber fill.
        guiGraphics.fill(x + 1, y + 1, x + 1 + (int) Math.round(158 * fullness), y + 5, color);
    }

    private void renderStatusLabel(GuiGraphicsExtractor guiGraphics, Component text, int x, boolean right, int color) {
        int width = font.width(text);
        // Labels wider than 78 px are scaled down to fit their half of the row. A 100 px label
        // gets scale 0.78. Math.max(1, width) keeps empty text from dividing by zero.
        float scale = Math.min(1.0F, 78.0F / Math.max(1, width));
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(x, topPos + 18);
        guiGraphics.pose().scale(scale, scale);
        // Right-aligned labels start at -width in scaled space, so their right edge lands on x.
        guiGraphics.text(font, text, right ? -width : 0, 0, color, false);
        guiGraphics.pose().popMatrix();
    }

    /**
     * Picks the largest unit the count reaches. Counts below 1000 are printed in full.
     */
    private String formatCount(long count) {
        if (count >= 1_000_000_000L) {
            return formatCompact(count, 1_000_000_000, "b");
        }
        if (count >= 1_000_000L) {
            return formatCompact(count, 1_000_000, "m");
        }
        if (count >= 1_000L) {
            return formatCompact(count, 1_000, "k");
        }
        return Long.toString(count);
    }

    private String formatCompact(long count, int unit, String suffix) {
        long whole = count / unit;
        // Keeps one truncated decimal digit, shown only for values below 10 units. 1_234_567 gives
        // "1.2m", 1_999 gives "1.9k", 15_600 gives "15k", and 2_000 gives "2k".
        long decimal = (count % unit) / (unit / 10);
        return decimal != 0 && whole < 10 ? whole + "." + decimal + suffix : whole + suffix;
    }

    private void renderSizeLabel(GuiGraphicsExtractor guiGraphics, int x, int y, String text) {
        float scale = 0.666F;
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().scale(scale, scale);
        // Positions are worked out in screen pixels and then divided by the scale, so after
        // scaling the text's right edge sits at x + 17 and its top at y + 12, over the item's
        // corner.
        guiGraphics.text(font, text, (int) ((x + 17 - font.width(text) * scale) / scale), (int) ((y + 12) / scale), 0xFFFFFFFF, true);
        guiGraphics.pose().popMatrix();
    }
}
