/*
 * Pairs each gun with the ammo it fires for the recipe viewer, walking the common gun index in
 * sort order, then id order. Guns without a known ammo id, guns whose built stack is not an IGun,
 * and pairs the ammo item rejects are left out. The returned list cannot be modified.
 */
package com.tacz.guns.compat.recipeviewer;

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

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GunAmmoQueryEntry {
    private final ItemStack gunStack;
    private final ItemStack ammoStack;

    private GunAmmoQueryEntry(ItemStack gunStack, ItemStack ammoStack) {
        this.gunStack = gunStack;
        this.ammoStack = ammoStack;
    }

    public static List<GunAmmoQueryEntry> getAllGunAmmoQueryEntries() {
        List<GunAmmoQueryEntry> entries = new ArrayList<>();
        Map<Identifier, ItemStack> ammoStacks = new HashMap<>();
        TimelessAPI.getAllCommonGunIndex().stream()
                .sorted(Comparator.comparingInt((Map.Entry<Identifier, CommonGunIndex> entry) ->
                                entry.getValue().getSort())
                        .thenComparing(entry -> entry.getKey().toString()))
                .forEach(entry -> {
                    Identifier ammoId = entry.getValue().getGunData().getAmmoId();
                    // A null id, or an id absent from the ammo index, ends this gun's step without
                    // an entry.
                    if (ammoId == null || TimelessAPI.getCommonAmmoIndex(ammoId).isEmpty()) {
                        return;
                    }
                    ItemStack gun = GunItemBuilder.create().setId(entry.getKey()).build();
                    if (!(gun.getItem() instanceof IGun)) {
                        return;
                    }
                    // One ammo stack is built per ammo id and reused, so guns sharing ammo share
                    // the same ItemStack instance.
                    ItemStack ammo = ammoStacks.computeIfAbsent(ammoId,
                            id -> AmmoItemBuilder.create().setId(id).build());
                    // The final check asks the ammo item whether this stack belongs to the gun.
                    if (ammo.getItem() instanceof IAmmo iAmmo && iAmmo.isAmmoOfGun(gun, ammo)) {
                        entries.add(new GunAmmoQueryEntry(gun, ammo));
                    }
                });
        return List.copyOf(entries);
    }

    public ItemStack getGunStack() {
        return gunStack;
    }

    public ItemStack getAmmoStack() {
        return ammoStack;
    }
}
