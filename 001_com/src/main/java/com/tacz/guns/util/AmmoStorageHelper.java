/*
 * Static lookups that classify item stacks as ammo through their IAmmo id and the common ammo
 * index, giving sort keys and stack limits with fallbacks for unknown ids, plus a builder for
 * fresh ammo stacks.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class AmmoStorageHelper {
    private AmmoStorageHelper() {
    }

    public static boolean isValidAmmo(ItemStack stack) {
        // A stack counts only if it is non-empty, its item is IAmmo and its id is registered in
        // the common ammo index.
        if (stack.isEmpty() || !(stack.getItem() instanceof IAmmo ammo)) {
            return false;
        }
        return TimelessAPI.getCommonAmmoIndex(ammo.getAmmoId(stack)).isPresent();
    }

    @Nullable
    public static Identifier getAmmoId(ItemStack stack) {
        if (!(stack.getItem() instanceof IAmmo ammo)) {
            return null;
        }
        return ammo.getAmmoId(stack);
    }

    public static int getSort(ItemStack stack) {
        Identifier id = getAmmoId(stack);
        if (id == null) {
            // Non-ammo stacks and unindexed ammo sort after all indexed ammo.
            return Integer.MAX_VALUE;
        }
        return TimelessAPI.getCommonAmmoIndex(id).map(index -> index.getSort()).orElse(Integer.MAX_VALUE);
    }

    public static int getStackSize(ItemStack stack) {
        Identifier id = getAmmoId(stack);
        if (id == null) {
            // Falls back to the item's own max stack size when the stack is not ammo or its id is
            // not indexed.
            return stack.getMaxStackSize();
        }
        return TimelessAPI.getCommonAmmoIndex(id).map(index -> index.getStackSize()).orElse(stack.getMaxStackSize());
    }

    public static ItemStack createAmmoStack(Identifier ammoId, int count) {
        return AmmoItemBuilder.create().setId(ammoId).setCount(count).build();
    }
}
