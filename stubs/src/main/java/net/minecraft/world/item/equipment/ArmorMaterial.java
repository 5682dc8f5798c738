// Stand-in for Minecraft's ArmorMaterial: durability, defense per armor kind and the other values
// an armor item is built from.
package net.minecraft.world.item.equipment;

import java.util.Map;

public record ArmorMaterial(int durability, Map<ArmorType, Integer> defense, int enchantmentValue, float toughness,
                            float knockbackResistance) {
}
