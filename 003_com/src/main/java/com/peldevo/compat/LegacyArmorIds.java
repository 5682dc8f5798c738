/*
 * Maps a fixed set of old bertsarmor item paths to their renamed paths. migrate rewrites a full
 * namespaced id string. addAliases registers the same pairs as registry aliases, so old ids still
 * resolve.
 */
package com.peldevo.compat;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class LegacyArmorIds {
    private static final Map<String, String> RENAMES = Map.of(
            "tap_chink1990skevlarvest_body_armor", "tap_china1990skevlarvest_body_armor",
            "tap_chink1990spasgtclonehelmet", "tap_china1990spasgtclonehelmet",
            "tap_chink1990suniform", "tap_china1990suniform",
            "tap_gayreekcoldwarbody_uniform", "tap_greekcoldwarbody_uniform",
            "tap_gayreekcoldwarhelmet", "tap_greekcoldwarhelmet",
            "tap_hungayww2_body_uniform", "tap_hungaryww2_body_uniform",
            "tap_hungayww2_helmet", "tap_hungaryww2_helmet",
            "tap_hungayww2_full_set", "tap_hungaryww2_full_set"
    );

    public static String migrate(String id) {
        // Only ids in the bertsarmor namespace are looked up; ids from other namespaces and
        // unknown paths come back unchanged.
        if (!id.startsWith("bertsarmor:")) return id;
        String replacement = RENAMES.get(id.substring("bertsarmor:".length()));
        return replacement == null ? id : "bertsarmor:" + replacement;
    }

    /** The old item ids resolve to the renamed items, in saved stacks and commands alike. */
    public static void addAliases(Registry<Item> items) {
        // Each old path becomes an alias of its renamed path in the same namespace; Map.of gives
        // no fixed order for these calls.
        RENAMES.forEach((old, renamed) -> items.addAlias(Identifier.fromNamespaceAndPath("bertsarmor", old),
                Identifier.fromNamespaceAndPath("bertsarmor", renamed)));
    }
}
