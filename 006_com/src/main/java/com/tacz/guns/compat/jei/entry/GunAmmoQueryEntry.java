/*
 * Builds the gun-to-ammo JEI entries, at most one per gun, each pairing a gun stack with the
 * single ammo stack its gun data names. getAllGunAmmoQueryEntries walks the gun index ordered by
 * sort value, then by id text. It drops a gun at the first failed check: no ammo id, no ammo index
 * entry, a gun stack that isn't an IGun, or an ammo stack that isn't IAmmo or doesn't accept the
 * gun.
 */
package com.tacz.guns.compat.jei.entry;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * 反向查弹药配方条目：表示某把枪可使用的一种弹药。
 */
public class GunAmmoQueryEntry {
    private final ItemStack gunStack;
    private final ItemStack ammoStack;

    /**
     * The constructor is private, so the only instances are those made by the factory method after
     * every check has passed.
     */
    private GunAmmoQueryEntry(ItemStack gunStack, ItemStack ammoStack) {
        this.gunStack = gunStack;
        this.ammoStack = ammoStack;
    }

    /**
     * 遍历所有枪械，为每把枪生成一条指向其可用弹药的查询条目。
     * 没有可用弹药（弹药索引为空）的枪械将被跳过。
     */
    public static List<GunAmmoQueryEntry> getAllGunAmmoQueryEntries() {
        List<GunAmmoQueryEntry> entries = new ArrayList<>();
        // 同一弹药的多把枪共用同一个 ItemStack
        Map<ResourceLocation, ItemStack> ammoStackCache = new HashMap<>();
        TimelessAPI.getAllCommonGunIndex().stream()
                .sorted(Comparator.comparingInt((Map.Entry<ResourceLocation, CommonGunIndex> e) -> e.getValue().getSort())
                        .thenComparing(e -> e.getKey().toString()))
                .forEach(gunEntry -> {
                    // A gun whose data names no ammo id gets no entry.
                    ResourceLocation ammoId = gunEntry.getValue().getGunData().getAmmoId();
                    if (ammoId == null) {
                        return;
                    }
                    // 仅当该弹药存在于弹药索引中时才生成条目
                    if (TimelessAPI.getCommonAmmoIndex(ammoId).isEmpty()) {
                        return;
                    }
                    ItemStack gunStack = GunItemBuilder.create().setId(gunEntry.getKey()).build();
                    if (!(gunStack.m_41720_() instanceof IGun)) {
                        return;
                    }
                    // The ammo stack is built on first use of an ammo id and cached even if the
                    // checks below reject it, so each id is built only once. Entries that share an
                    // ammo also share one ItemStack instance, so changing it would change every
                    // one of them.
                    ItemStack ammoStack = ammoStackCache.computeIfAbsent(ammoId, id -> AmmoItemBuilder.create().setId(id).build());
                    // The final check asks the ammo item itself whether it fits this gun. Naming
                    // an ammo id that exists in the index is not enough on its own to get an
                    // entry.
                    if (!(ammoStack.m_41720_() instanceof IAmmo iAmmo) || !iAmmo.isAmmoOfGun(gunStack, ammoStack)) {
                        return;
                    }
                    entries.add(new GunAmmoQueryEntry(gunStack, ammoStack));
                });
        return entries;
    }

    public ItemStack getGunStack() {
        return gunStack;
    }

    public ItemStack getAmmoStack() {
        return ammoStack;
    }
}
