/*
 * Renders an ammo storage tooltip as a column of entries, each with an item icon beside two text
 * lines, plus an optional italic line for the hidden count. getHeight and getWidth size the box
 * from the same entries and hidden count that extractText and extractImage draw. All four must
 * step by ENTRY_HEIGHT and share the same offsets, or the icons, text and reserved space drift
 * apart.
 */
package com.tacz.guns.client.tooltip;

import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

public class ClientAmmoStorageTooltip implements ClientTooltipComponent {
    private static final int ENTRY_HEIGHT = 28;
    private final AmmoStorageTooltip tooltip;

    public ClientAmmoStorageTooltip(AmmoStorageTooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public int getHeight(Font font) {
        int entries = this.tooltip.getEntries().size() * ENTRY_HEIGHT;
        // The hidden-count line adds 10 pixels below the entries; for example, 3 entries with some
        // hidden give 3 * 28 + 10 = 94.
        return this.tooltip.getHidden() > 0 ? entries + 10 : entries;
    }

    @Override
    public int getWidth(Font font) {
        int maxWidth = 0;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            maxWidth = Math.max(maxWidth, font.width(entry.getAmmoName()));
            maxWidth = Math.max(maxWidth, font.width(getCount(entry)));
        }
        if (this.tooltip.getHidden() > 0) {
            maxWidth = Math.max(maxWidth, font.width(getHidden()));
        }
        // The extra 22 covers the 20-pixel text indent used in extractText plus a small margin, so
        // the widest line still fits.
        return maxWidth + 22;
    }

    @Override
    public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        int currentY = y;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            graphics.text(font, entry.getAmmoName(), x + 20, currentY + 4, 0xFFFFAA00, false);
            graphics.text(font, getCount(entry), x + 20, currentY + 15, 0xFF666666, false);
            currentY += ENTRY_HEIGHT;
        }
        if (this.tooltip.getHidden() > 0) {
            // Drawn at x with no indent, just below the last entry, in the 10 pixels that
            // getHeight reserved for it.
            graphics.text(font, getHidden(), x, currentY, 0xFF9E9E9E, false);
        }
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor guiGraphics) {
        int currentY = y;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            guiGraphics.item(entry.ammo(), x, currentY + 5);
            currentY += ENTRY_HEIGHT;
        }
    }

    private static Component getCount(AmmoStorageTooltip.Entry entry) {
        return Component.translatable("tooltip.tacz.ammo_box.count", entry.count());
    }

    private Component getHidden() {
        return Component.translatable("container.shulkerBox.more", this.tooltip.getHidden()).withStyle(ChatFormatting.ITALIC);
    }
}
