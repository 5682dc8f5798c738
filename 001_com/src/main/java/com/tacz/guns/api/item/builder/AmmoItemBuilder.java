/*
 * Builds an ammo item stack: set a count and an ammo id in any order, then build makes a stack of
 * the mod's ammo item and writes the id into its data.
 */
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.init.ModItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class AmmoItemBuilder {
    private int count = 1;
    private Identifier ammoId = DefaultAssets.EMPTY_AMMO_ID;

    private AmmoItemBuilder() {
    }

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setCount(int count) {
        // Counts below one become one, so setCount(0) or setCount(-5) still yields a stack of one.
        this.count = Math.max(count, 1);
        return this;
    }

    public AmmoItemBuilder setId(Identifier id) {
        this.ammoId = id;
        return this;
    }

    public ItemStack build() {
        ItemStack ammo = new ItemStack(ModItems.AMMO, count);
        ModItems.AMMO.setAmmoId(ammo, ammoId);
        return ammo;
    }
}
