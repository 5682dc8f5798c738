/*
 * Keeps an ammo box's state as entries of the stack's custom tag, read through ItemNbtUtils.getTag
 * and written through ItemNbtUtils.updateTag. The getters never fail on a missing entry: they fall
 * back to the empty ammo id, a count of zero, level zero and false flags. isAmmoBoxOfGun joins
 * this data with the gun id that IGun reads from the gun stack and the gun's pack entry from
 * TimelessAPI.
 */
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.ItemNbtUtils;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A box of one ammo kind, kept in the stack's data: the ammo id, the count, the box level (each
 * level adds the base capacity again) and the creative flags.
 */
public class AmmoBoxItem extends Item implements IAmmoBox {
    /**
     * The tag keys; a stack whose data lacks one of these entries reads back that field's default.
     */
    public static final String AMMO_ID_TAG = "AmmoId";
    public static final String AMMO_COUNT_TAG = "AmmoCount";
    public static final String LEVEL_TAG = "Level";
    public static final String CREATIVE_TAG = "Creative";
    public static final String ALL_TYPE_CREATIVE_TAG = "AllTypeCreative";

    public AmmoBoxItem(Properties properties) {
        super(properties);
    }

    @Override
    public Identifier getAmmoId(ItemStack ammoBox) {
        // A missing entry, or a string that Identifier.tryParse rejects with null, leaves the
        // Optional empty and yields the empty ammo id.
        return ItemNbtUtils.getTag(ammoBox).getString(AMMO_ID_TAG).map(Identifier::tryParse).orElse(DefaultAssets.EMPTY_AMMO_ID);
    }

    @Override
    public void setAmmoId(ItemStack ammoBox, @Nullable Identifier ammoId) {
        // A null id is written as the empty ammo id's string, so getAmmoId reads back the same
        // value it would for a missing entry.
        ItemNbtUtils.updateTag(ammoBox, tag -> tag.putString(AMMO_ID_TAG, (ammoId == null ? DefaultAssets.EMPTY_AMMO_ID : ammoId).toString()));
    }

    @Override
    public int getAmmoCount(ItemStack ammoBox) {
        return ItemNbtUtils.getTag(ammoBox).getIntOr(AMMO_COUNT_TAG, 0);
    }

    @Override
    public void setAmmoCount(ItemStack ammoBox, int count) {
        // Negative counts are stored as zero: setAmmoCount(box, -3) writes 0.
        ItemNbtUtils.updateTag(ammoBox, tag -> tag.putInt(AMMO_COUNT_TAG, Math.max(count, 0)));
    }

    @Override
    public int getAmmoLevel(ItemStack ammoBox) {
        // A negative stored level reads as 0, e.g. a stored -2 gives level 0.
        return Math.max(0, ItemNbtUtils.getTag(ammoBox).getIntOr(LEVEL_TAG, 0));
    }

    @Override
    public boolean isCreative(ItemStack ammoBox) {
        return ItemNbtUtils.getTag(ammoBox).getBooleanOr(CREATIVE_TAG, false);
    }

    @Override
    public boolean isAllTypeCreative(ItemStack ammoBox) {
        return ItemNbtUtils.getTag(ammoBox).getBooleanOr(ALL_TYPE_CREATIVE_TAG, false);
    }

    /** An all-type creative box feeds every gun; any other box feeds the guns whose ammo it holds. */
    @Override
    public boolean isAmmoBoxOfGun(ItemStack gun, ItemStack ammoBox) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || !(ammoBox.getItem() instanceof IAmmoBox)) {
            return false;
        }
        // Checked before the ammo id, so an all-type creative box matches even when it holds the
        // empty ammo id.
        if (isAllTypeCreative(ammoBox)) {
            return true;
        }
        Identifier ammoId = getAmmoId(ammoBox);
        // A box holding the empty ammo id never matches, and a gun id with no pack entry gives
        // false.
        return !DefaultAssets.EMPTY_AMMO_ID.equals(ammoId) && TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> ammoId.equals(index.getGunData().getAmmoId()))
                .orElse(false);
    }
}
