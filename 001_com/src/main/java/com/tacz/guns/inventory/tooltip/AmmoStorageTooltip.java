/*
 * Holds the tooltip data for stored ammo: a fixed list of entries plus how many further ammo types
 * were left out. Each Entry pairs a display stack with a long total, which can exceed any stack
 * size.
 */
package com.tacz.guns.inventory.tooltip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class AmmoStorageTooltip implements TooltipComponent {
    private final List<Entry> entries;
    private final int hidden;

    public AmmoStorageTooltip(List<Entry> entries, int hidden) {
        // Stored as an unmodifiable copy, so later changes to the caller's list do not alter the
        // tooltip.
        this.entries = List.copyOf(entries);
        this.hidden = hidden;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getHidden() {
        return hidden;
    }

    public record Entry(ItemStack ammo, long count) {
        public Component getAmmoName() {
            return ammo.getHoverName();
        }
    }
}
