package com.belvevik.bertsarmor.item;

import com.belvevik.bertsarmor.config.BakedArmorStats;

import java.util.Map;

import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/** The one armor material every armor item of the mod starts from. */
public final class ModArmorMaterials {
    public static final ArmorMaterial FIELD_ARMOR = new ArmorMaterial(15,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 6, ArmorType.LEGGINGS, 5, ArmorType.BOOTS, 2),
            9, 0.0F, 0.0F);

    private ModArmorMaterials() {
    }

    /** The item's maximum damage: the slot's share of its (baked or FIELD_ARMOR) material durability. */
    public static int durability(String itemId, ArmorType type) {
        return type.getDurability(BakedArmorStats.materialFor(itemId, type, FIELD_ARMOR).durability());
    }
}
