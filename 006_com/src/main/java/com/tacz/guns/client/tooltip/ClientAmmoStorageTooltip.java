package com.tacz.guns.client.tooltip;

import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Lists ammo entries as an icon beside two text lines, plus an italic "more" line when some
 * entries are hidden.
 */
public class ClientAmmoStorageTooltip implements ClientTooltipComponent {
    private static final int ENTRY_HEIGHT = 28;
    private final AmmoStorageTooltip tooltip;

    public ClientAmmoStorageTooltip(AmmoStorageTooltip tooltip) {
        this.tooltip = tooltip;
    }

    public int m_142103_() {
        int entries = this.tooltip.getEntries().size() * ENTRY_HEIGHT;
        // The extra 10 pixels only leave room for the hidden-count line; with no entries and
        // nothing hidden the height is 0.
        return this.tooltip.getHidden() > 0 ? entries + 10 : entries;
    }

    public int m_142069_(Font font) {
        int maxWidth = 0;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            maxWidth = Math.max(maxWidth, font.m_92852_(entry.getAmmoName()));
            maxWidth = Math.max(maxWidth, font.m_92852_(getCount(entry)));
        }
        if (this.tooltip.getHidden() > 0) {
            maxWidth = Math.max(maxWidth, font.m_92852_(getHidden()));
        }
        // 22 pixels cover the 20-pixel text offset from the icon column plus a small margin.
        return maxWidth + 22;
    }

    public void m_142440_(Font font, int x, int y, Matrix4f matrix4f, MultiBufferSource.BufferSource bufferSource) {
        int currentY = y;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            // Name at +4 and count at +15 both sit inside the 28-pixel row; the icon is drawn at
            // +5 by the image pass.
            font.m_272077_(entry.getAmmoName(), (float) x + 20f, (float) currentY + 4f, 0xFFAA00, false, matrix4f, bufferSource, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            font.m_272077_(getCount(entry), (float) x + 20f, (float) currentY + 15f, 0x666666, false, matrix4f, bufferSource, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            currentY += ENTRY_HEIGHT;
        }
        if (this.tooltip.getHidden() > 0) {
            // Drawn at the left edge, not the text column, directly below the last entry row.
            font.m_272077_(getHidden(), x, currentY, 0x9e9e9e, false, matrix4f, bufferSource, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        }
    }

    /**
     * Must advance rows exactly like the text pass so each icon lines up with its own name.
     */
    public void m_183452_(Font font, int x, int y, GuiGraphics guiGraphics) {
        int currentY = y;
        for (AmmoStorageTooltip.Entry entry : this.tooltip.getEntries()) {
            guiGraphics.m_280480_(entry.ammo(), x, currentY + 5);
            currentY += ENTRY_HEIGHT;
        }
    }

    private static Component getCount(AmmoStorageTooltip.Entry entry) {
        return Component.m_237110_("tooltip.tacz.ammo_box.count", entry.count());
    }

    private Component getHidden() {
        return Component.m_237110_("container.shulkerBox.more", this.tooltip.getHidden()).m_130940_(ChatFormatting.ITALIC);
    }
}
