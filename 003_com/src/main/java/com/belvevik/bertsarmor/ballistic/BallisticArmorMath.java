package com.belvevik.bertsarmor.ballistic;

import com.belvevik.bertsarmor.item.ObjArmorItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Armor class, integrity and the hit rule of this mod's ballistic armor. A piece is ballistic when
 * its item is an ObjArmorItem with a class above 0. Integrity runs from 0 to MAX_INTEGRITY and is
 * stored on the stack; a stack without a stored value is at full integrity.
 */
public final class BallisticArmorMath {
    public static final double MAX_INTEGRITY = 20.0D;
    /** Each armor class adds 25 points of rating, so class 4 at full integrity stops 100%. */
    public static final double RATING_PER_CLASS = 25.0D;
    private static final String INTEGRITY_TAG = "BertsArmorIntegrity";

    private BallisticArmorMath() {
    }

    public record BallisticArmorHit(double effectiveArmorRating, double armorDamage, double newArmorIntegrity,
                                    double leakThroughDamage, double playerDamage) {
    }

    /**
     * The rating is the class rating scaled by the integrity left and by the part of the armor the
     * bullet does not ignore (armorPenPercent, 0 to 100). The rating share of the bullet damage is
     * stopped and wears the armor (times armorDamageScale, at most the integrity left); the rest
     * leaks through and, times playerDamageScale, is the damage the wearer takes.
     */
    public static BallisticArmorHit calculateBallisticArmorHit(double bulletDamage, double armorPenPercent, int armorClass,
                                                               double oldIntegrity, double maxIntegrity,
                                                               double armorDamageScale, double playerDamageScale) {
        double integrityRatio = maxIntegrity <= 0.0D ? 0.0D : clamp(oldIntegrity / maxIntegrity, 0.0D, 1.0D);
        double rating = clamp(armorClass * RATING_PER_CLASS * integrityRatio * (1.0D - clamp(armorPenPercent, 0.0D, 100.0D) / 100.0D), 0.0D, 100.0D);
        double leakThrough = bulletDamage * (1.0D - rating / 100.0D);
        double armorDamage = Math.min(Math.max(0.0D, oldIntegrity), (bulletDamage - leakThrough) * armorDamageScale);
        return new BallisticArmorHit(rating, armorDamage, Math.max(0.0D, oldIntegrity - armorDamage), leakThrough, leakThrough * playerDamageScale);
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int getArmorClass(ItemStack stack) {
        return stack.getItem() instanceof ObjArmorItem item ? item.ballisticArmorClass() : 0;
    }

    public static boolean isCustomBallisticArmor(ItemStack stack) {
        return !stack.isEmpty() && getArmorClass(stack) > 0;
    }

    public static double getMaxArmorIntegrity(ItemStack stack) {
        return isCustomBallisticArmor(stack) ? MAX_INTEGRITY : 0.0D;
    }

    public static boolean hasStoredArmorIntegrity(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains(INTEGRITY_TAG);
    }

    public static double getCurrentArmorIntegrity(ItemStack stack) {
        double max = getMaxArmorIntegrity(stack);
        return clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getDoubleOr(INTEGRITY_TAG, max), 0.0D, max);
    }

    public static void setCurrentArmorIntegrity(ItemStack stack, double value) {
        double integrity = clamp(value, 0.0D, getMaxArmorIntegrity(stack));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putDouble(INTEGRITY_TAG, integrity));
    }
}
