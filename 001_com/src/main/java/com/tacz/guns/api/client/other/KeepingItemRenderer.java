package com.tacz.guns.api.client.other;

import net.minecraft.world.item.ItemStack;

/** The first-person item renderer, which can keep showing an item for a while (e.g. during a swap animation). */
public interface KeepingItemRenderer {
    /** Keeps rendering the item for the given time in ms. */
    void keep(ItemStack itemStack, long timeMs);

    /** The item rendered now: the kept one while its time lasts, otherwise the main-hand item. */
    ItemStack getCurrentItem();
}
