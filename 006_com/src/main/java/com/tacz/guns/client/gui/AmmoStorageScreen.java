/*
 * Draws a client-side screen for an ammo storage menu: a capacity strip with usage text and a fill
 * bar, a 9 by 3 grid of virtual cells showing each stored entry's sample item and a short count,
 * and the player inventory below. The cells are not real slots. Hovering one shows that entry's
 * tooltip, and clicking one sends a storage click message to the server carrying the menu's id,
 * the entry's id and an action. virtualClickButton records which button began a virtual click, so
 * drags are consumed until that button is released. Entries are read from the menu again on every
 * frame.
 */
package com.tacz.guns.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.inventory.AmmoStorageEntry;
import com.tacz.guns.inventory.AmmoStorageMenu;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessageAmmoStorageClick;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class AmmoStorageScreen extends AbstractContainerScreen<AmmoStorageMenu> {
    private static final ResourceLocation CONTAINER_LOCATION = new ResourceLocation("textures/gui/container/generic_54.png");
    private static final int CONTAINER_ROWS = 3;
    /**
     * -1 means no virtual click is in progress; otherwise it holds the button, 0 or 1, whose press
     * landed on a cell.
     */
    private int virtualClickButton = -1;

    public AmmoStorageScreen(AmmoStorageMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is 176 by 194, and the inventory label sits 94 above the bottom edge, at 194 -
        // 94 = 100.
        f_97726_ = 176;
        f_97727_ = 194;
        f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // The background is stitched from four pieces of the chest texture: a 17 px header, a 26
        // px stretched strip, three 54 px slot rows, and the 96 px inventory drawn at 17 + 26 + 54
        // = 97.
        int containerTop = 17;
        int storageHeight = 97;

        guiGraphics.m_280218_(CONTAINER_LOCATION, f_97735_, f_97736_, 0, 0, f_97726_, containerTop);
        // Stretch a single texture row to fill the strip holding the capacity text and bar
        guiGraphics.m_280411_(CONTAINER_LOCATION, f_97735_, f_97736_ + containerTop, f_97726_, 26, 0.0f, 7.0f, f_97726_, 1, 256, 256);
        guiGraphics.m_280218_(CONTAINER_LOCATION, f_97735_, f_97736_ + containerTop + 26, 0, 17, f_97726_, 54);
        guiGraphics.m_280218_(CONTAINER_LOCATION, f_97735_, f_97736_ + storageHeight, 0, 126, f_97726_, 96);

        renderCapacity(guiGraphics);
        List<AmmoStorageEntry> entries = f_97732_.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            AmmoStorageEntry entry = entries.get(i);
            // Entries fill the grid in row order, so entry 10 lands at column 1, row 1, which is
            // 26, 62 inside the panel.
            int cellX = f_97735_ + 8 + (i % 9) * 18;
            int cellY = f_97736_ + 44 + (i / 9) * 18;
            guiGraphics.m_280480_(entry.sample(), cellX, cellY);
            renderSizeLabel(guiGraphics, cellX, cellY, formatCount(entry.count()));
        }

        // The highlight is drawn on any hovered cell, even an empty one.
        int hoveredVirtualSlot = getVirtualCell(mouseX, mouseY);
        if (hoveredVirtualSlot >= 0) {
            int cellX = f_97735_ + 8 + (hoveredVirtualSlot % 9) * 18;
            int cellY = f_97736_ + 44 + (hoveredVirtualSlot / 9) * 18;
            m_280359_(guiGraphics, cellX, cellY, 0);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super's rendering so they sit on top of the items.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // This area covers the capacity text and bar. Free space is clamped at zero, so an
        // over-full storage never shows a negative number.
        if (m_6774_(8, 17, 160, 21, mouseX, mouseY)) {
            guiGraphics.m_280666_(f_96547_, List.of(
                    Component.m_237110_("gui.tacz.ammo_storage.capacity_detail", f_97732_.getUsedStacks(), f_97732_.getCapacityStacks()),
                    Component.m_237110_("gui.tacz.ammo_storage.free_capacity", Math.max(0L, f_97732_.getCapacityStacks() - f_97732_.getUsedStacks()))
            ), mouseX, mouseY);
            return;
        }
        int entryIndex = getVirtualCell(mouseX, mouseY);
        // An entry tooltip is shown only for a filled cell and only while the menu's carried stack
        // is empty.
        if (entryIndex >= 0 && entryIndex < f_97732_.getEntries().size() && f_97732_.m_142621_().m_41619_()) {
            AmmoStorageEntry entry = f_97732_.getEntries().get(entryIndex);
            List<Component> lines = new ArrayList<>(m_280553_(entry.sample()));
            lines.add(Component.m_237110_("gui.tacz.ammo_storage.count", entry.count()).m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237110_("gui.tacz.ammo_storage.remaining", entry.remainingCapacity())
                    .m_130940_(entry.remainingCapacity() == 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
            guiGraphics.renderTooltip(f_96547_, lines, entry.sample().m_150921_(), entry.sample(), mouseX, mouseY);
            return;
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int cell = getVirtualCell(mouseX, mouseY);
        if (cell >= 0 && (button == 0 || button == 1)) {
            // Clicking an empty cell still sends a message, with -1 as the target id.
            int targetId = cell < f_97732_.getEntries().size() ? f_97732_.getEntries().get(cell).id() : -1;
            // Shift takes priority and gives QUICK_MOVE for either button.
            AmmoStorageMenu.Action action = m_96638_() ? AmmoStorageMenu.Action.QUICK_MOVE :
                    button == 1 ? AmmoStorageMenu.Action.PICKUP_HALF : AmmoStorageMenu.Action.PICKUP;
            NetworkHandler.CHANNEL.sendToServer(new ClientMessageAmmoStorageClick(f_97732_.f_38840_, targetId, action));
            virtualClickButton = button;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a virtual click is active, every drag is consumed whatever its button, so the base
        // screen's drag handling does not start.
        return virtualClickButton >= 0 || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing any other button falls through to the base handler.
        if (button == virtualClickButton) {
            virtualClickButton = -1;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private int getVirtualCell(double mouseX, double mouseY) {
        // Each cell is a 16 px square on an 18 px pitch, given in panel-relative coordinates. The
        // first match wins, and the result is -1 outside all 27 cells.
        for (int i = 0; i < 27; i++) {
            int x = 8 + (i % 9) * 18;
            int y = 44 + (i / 9) * 18;
            if (m_6774_(x, y, 16, 16, mouseX, mouseY)) return i;
        }
        return -1;
    }

    private void renderCapacity(GuiGraphics guiGraphics) {
        Component usage = Component.m_237110_("gui.tacz.ammo_storage.capacity", f_97732_.getUsedStacks(), f_97732_.getCapacityStacks());
        Component types = Component.m_237110_("gui.tacz.ammo_storage.types", f_97732_.getEntries().size(), 27);
        guiGraphics.m_280614_(f_96547_, usage, f_97735_ + 8, f_97736_ + 18, 0x404040, false);
        // The types text is right-aligned by subtracting its width, and turns red once all 27
        // types are used.
        guiGraphics.m_280614_(f_96547_, types, f_97735_ + f_97726_ - 8 - f_96547_.m_92852_(types), f_97736_ + 18, f_97732_.getEntries().size() == 27 ? 0xAA3030 : 0x404040, false);

        int barX = f_97735_ + 8;
        int barY = f_97736_ + 31;
        // A capacity of zero or less gives an empty bar rather than a division by zero. The ratio
        // is capped at 1, so 30 of 40 gives 0.75, which is amber; 40 or more is red, and anything
        // below 0.75 is green.
        double ratio = f_97732_.getCapacityStacks() <= 0 ? 0.0 : Math.min(1.0, (double) f_97732_.getUsedStacks() / f_97732_.getCapacityStacks());
        int fill = ratio >= 1.0 ? 0xFFC45A48 : ratio >= 0.75 ? 0xFFD7A744 : 0xFF65A85C;
        guiGraphics.m_280509_(barX, barY, barX + 160, barY + 6, 0xFF373737);
        guiGraphics.m_280509_(barX + 1, barY + 1, barX + 159, barY + 5, 0xFF777777);
        // The inner bar is 158 px wide, so a ratio of 0.75 fills Math.round(118.5) = 119 px.
        guiGraphics.m_280509_(barX + 1, barY + 1, barX + 1 + (int) Math.round(158 * ratio), barY + 5, fill);
    }

    private String formatCount(long count) {
        // Thresholds are checked from largest to smallest, so each count gets the biggest suffix
        // it reaches.
        if (count >= 1_000_000_000L) return formatCompact(count, 1_000_000_000, "b");
        if (count >= 1_000_000L) return formatCompact(count, 1_000_000, "m");
        if (count >= 1000L) return formatCompact(count, 1000, "k");
        return Long.toString(count);
    }

    // Shows one decimal place only for single-digit values with a non-zero first decimal
    private String formatCompact(long value, int divisor, String suffix) {
        long whole = value / divisor;
        // The decimal is truncated, not rounded. For example 1,999 / 1000 gives "1.9k", 15,700
        // gives "15k", and 2,000,000 gives "2m".
        long decimal = (value % divisor) / (divisor / 10);
        return decimal == 0 || whole >= 10 ? whole + suffix : whole + "." + decimal + suffix;
    }

    private void renderSizeLabel(GuiGraphics guiGraphics, int x, int y, String label) {
        float scale = 0.666f;
        guiGraphics.m_280168_().m_85836_();
        // The z offset of 200 lifts the label above the item icon. Coordinates are divided by the
        // scale so the text ends at x + 17 and y + 12 on screen.
        guiGraphics.m_280168_().m_252880_(0.0f, 0.0f, 200.0f);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        guiGraphics.m_280056_(f_96547_, label, (int) ((x + 17 - f_96547_.m_92895_(label) * scale) / scale), (int) ((y + 12) / scale), 0xFFFFFFFF, true);
        // Popping restores the pose so later drawing is not scaled.
        guiGraphics.m_280168_().m_85849_();
    }
}
