package com.tacz.guns.compat.recipeviewer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * One page of the guns that fire one ammo, for the recipe viewer.
 */
public class AmmoQueryEntry {
    /** The category shows six rows of nine guns a page. */
    public static final int GUNS_PER_PAGE = 54;

    private final ItemStack ammoStack;
    private final List<ItemStack> gunStacks;
    private final int totalGunCount;
    private final int pageNumber;
    private final int pageCount;

    private AmmoQueryEntry(ItemStack ammoStack, List<ItemStack> gunStacks, int totalGunCount, int pageNumber, int pageCount) {
        this.ammoStack = ammoStack;
        this.gunStacks = List.copyOf(gunStacks);
        this.totalGunCount = totalGunCount;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
    }

    /**
     * Turns the gun-to-ammo pairs around: one entry per ammo (in the order each ammo first appears),
     * with its guns in pair order, split into pages.
     */
    public static List<AmmoQueryEntry> getAllAmmoQueryEntries(List<GunAmmoQueryEntry> gunAmmoEntries) {
        // GunAmmoQueryEntry shares one ammo stack among the pairs of the same ammo.
        Map<ItemStack, List<ItemStack>> gunsByAmmo = new LinkedHashMap<>();
        for (GunAmmoQueryEntry pair : gunAmmoEntries) {
            gunsByAmmo.computeIfAbsent(pair.getAmmoStack(), ammo -> new ArrayList<>()).add(pair.getGunStack());
        }
        List<AmmoQueryEntry> entries = new ArrayList<>();
        gunsByAmmo.forEach((ammo, guns) -> {
            int pageCount = (guns.size() + GUNS_PER_PAGE - 1) / GUNS_PER_PAGE;
            for (int page = 0; page < pageCount; page++) {
                int from = page * GUNS_PER_PAGE;
                entries.add(new AmmoQueryEntry(ammo, guns.subList(from, Math.min(from + GUNS_PER_PAGE, guns.size())),
                        guns.size(), page + 1, pageCount));
            }
        });
        return List.copyOf(entries);
    }

    public ItemStack getAmmoStack() {
        return ammoStack;
    }

    public List<ItemStack> getGunStacks() {
        return gunStacks;
    }

    public int getTotalGunCount() {
        return totalGunCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }
}
