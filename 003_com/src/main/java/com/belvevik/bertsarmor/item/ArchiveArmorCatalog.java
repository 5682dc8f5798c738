/*
 * Holds the archive items as fixed entries of definition, armor slot type and armor class, and
 * entries() returns the same unmodifiable list on every call. Definitions come from the
 * ObjArmorPreset helpers, so they get the same placeholder pieces and texture path rule as the
 * hand-written items.
 */
package com.belvevik.bertsarmor.item;

import java.util.List;

import net.minecraft.world.item.equipment.ArmorType;

/**
 * The archive armor items ("tap_" ids), registered after the hand-written ones in this order.
 * Their earlier ids are renamed by com.peldevo.compat.LegacyArmorIds.
 */
public final class ArchiveArmorCatalog {
    /**
     * Uniform entries are LEGGINGS with class 0 and carry all five uniform pieces; helmets have
     * one head piece and class 1 or 2.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry(ObjArmorPreset.vest("tap_china1990skevlarvest_body_armor"), ArmorType.CHESTPLATE, 2),
            new Entry(ObjArmorPreset.helmet("tap_china1990spasgtclonehelmet"), ArmorType.HELMET, 2),
            new Entry(ObjArmorPreset.uniform("tap_china1990suniform"), ArmorType.LEGGINGS, 0),
            new Entry(ObjArmorPreset.uniform("tap_greekcoldwarbody_uniform"), ArmorType.LEGGINGS, 0),
            new Entry(ObjArmorPreset.helmet("tap_greekcoldwarhelmet"), ArmorType.HELMET, 1),
            new Entry(ObjArmorPreset.uniform("tap_hungaryww2_body_uniform"), ArmorType.LEGGINGS, 0),
            new Entry(ObjArmorPreset.helmet("tap_hungaryww2_helmet"), ArmorType.HELMET, 1),
            new Entry(ObjArmorPreset.uniform("tap_hungaryww2_full_set"), ArmorType.LEGGINGS, 0));

    private ArchiveArmorCatalog() {
    }

    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * itemType picks the equipment slot; definition.itemId() is the registry path.
     */
    public record Entry(ObjArmorDefinition definition, ArmorType itemType, int armorClass) {
    }
}
