/*
 * Lets an ammo item read and write its id in the stack's data. The empty ammo id stands in for
 * missing data and for a null argument.
 */
package com.tacz.guns.api.item.nbt;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.util.ItemNbtUtils;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the ammo id in the stack's custom data.
 */
public interface AmmoItemDataAccessor extends IAmmo {
    String AMMO_ID_TAG = "AmmoId";

    @Override
    default Identifier getAmmoId(ItemStack ammo) {
        // A missing tag, or a string Identifier.tryParse cannot parse, reads as the empty ammo id.
        return ItemNbtUtils.getTag(ammo).getString(AMMO_ID_TAG).map(Identifier::tryParse).orElse(DefaultAssets.EMPTY_AMMO_ID);
    }

    @Override
    default void setAmmoId(ItemStack ammo, @Nullable Identifier ammoId) {
        ItemNbtUtils.updateTag(ammo, tag -> tag.putString(AMMO_ID_TAG, (ammoId == null ? DefaultAssets.EMPTY_AMMO_ID : ammoId).toString()));
    }
}
