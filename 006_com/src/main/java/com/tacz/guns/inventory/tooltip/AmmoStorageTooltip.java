/*
 * Holds the ammo lines for an ammo storage tooltip. It keeps a list of ammo samples with their
 * totals, plus how many further distinct entries were left out of that list.
 */
package com.tacz.guns.inventory.tooltip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class AmmoStorageTooltip implements TooltipComponent {
    private final List<Entry> entries;
    /**
     * Number of merged entries beyond those in entries. It is zero when all of them fit.
     */
    private final int hidden;

    public AmmoStorageTooltip(List<Entry> entries, int hidden) {
        this.entries = entries;
        this.hidden = hidden;
    }

    public List<Entry> getEntries() {
        return this.entries;
    }

    public int getHidden() {
        return this.hidden;
    }

    public record Entry(ItemStack ammo, long count) {
        public Component getAmmoName() {
            return this.ammo.m_41786_();
        }
    }
}
