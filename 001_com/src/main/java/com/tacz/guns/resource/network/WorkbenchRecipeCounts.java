package com.tacz.guns.resource.network;

import com.tacz.guns.GunMod;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class WorkbenchRecipeCounts {
    private WorkbenchRecipeCounts() {
    }

    /** How many of the recipe ids are in the tacz namespace. */
    public static long inTaczNamespace(Set<Identifier> recipeIds) {
        return recipeIds.stream().filter(id -> GunMod.MOD_ID.equals(id.getNamespace())).count();
    }
}
