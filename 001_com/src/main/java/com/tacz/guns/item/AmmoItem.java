package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.nbt.AmmoItemDataAccessor;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.util.ContentPackOrder;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The item of every gun pack ammo; the stack's ammo id says which.
 */
public class AmmoItem extends Item implements AmmoItemDataAccessor {
    public AmmoItem(Properties properties) {
        super(properties);
    }

    /** A stack of every loaded ammo, in pack order. */
    public static List<ItemStack> fillItemCategory() {
        return TimelessAPI.getAllCommonAmmoIndex().stream()
                .sorted(ContentPackOrder.byPackThenSort(CommonAmmoIndex::getSort))
                .map(entry -> AmmoItemBuilder.create().setId(entry.getKey()).build())
                .toList();
    }

    /** True when the gun's pack entry names this ammo id as its ammo. */
    @Override
    public boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || !(ammo.getItem() instanceof AmmoItem)) {
            return false;
        }
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> getAmmoId(ammo).equals(index.getGunData().getAmmoId()))
                .orElse(false);
    }
}
