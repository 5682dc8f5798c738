/*
 * Checks the ballistic hit arithmetic with fixed inputs. It also checks how integrity is kept on
 * an armor stack: absent until set, read as the maximum while absent, capped at the maximum and
 * floored at zero. Class 0 items have a maximum of zero.
 */
package com.belvevik.bertsarmor.ballistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.item.ModItems;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BallisticArmorMathTest {
    private static final double EPS = 1e-9;

    @Test
    void aFullPlateStopsTheBulletAndWearsWhilePenetrationAndLostIntegrityLowerTheRating() {
        // At 20 of 20 integrity, class 4 rates 100 and absorbs all 10 damage. The numbers fit an
        // armor loss of 10 × 0.5 = 5, leaving 15.
        var full = BallisticArmorMath.calculateBallisticArmorHit(10.0, 0.0, 4, 20.0, 20.0, 0.5, 1.0);
        assertEquals(100.0, full.effectiveArmorRating(), EPS);
        assertEquals(0.0, full.playerDamage(), EPS);
        assertEquals(5.0, full.armorDamage(), EPS);
        assertEquals(15.0, full.newArmorIntegrity(), EPS);
        // Class 4 at half integrity rates 50; a bullet ignoring 50% of armor leaves 25.
        var hit = BallisticArmorMath.calculateBallisticArmorHit(8.0, 50.0, 4, 10.0, 20.0, 1.0, 1.5);
        assertEquals(25.0, hit.effectiveArmorRating(), EPS);
        // The numbers fit this chain: a rating of 25 lets 75% of 8 through as 6, the last argument
        // 1.5 scales that to 9, and the 2 absorbed points times 1.0 are the armor's loss.
        assertEquals(6.0, hit.leakThroughDamage(), EPS);
        assertEquals(9.0, hit.playerDamage(), EPS);
        assertEquals(2.0, hit.armorDamage(), EPS);
    }

    @Test
    void armorCannotLoseMoreThanItHasLeft() {
        // The loss this hit would cause is larger than the 1.0 left, so it is clamped to 1.0 and
        // integrity stops at 0 rather than going negative.
        var hit = BallisticArmorMath.calculateBallisticArmorHit(30.0, 0.0, 4, 1.0, 20.0, 2.0, 1.0);
        assertEquals(1.0, hit.armorDamage(), EPS);
        assertEquals(0.0, hit.newArmorIntegrity(), EPS);
    }

    @Test
    void integrityLivesOnTheStackOfClassedArmorOnly() {
        ItemStack plate = new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get());
        assertTrue(BallisticArmorMath.isCustomBallisticArmor(plate));
        // A new stack has no stored value yet, but still reads as MAX_INTEGRITY.
        assertFalse(BallisticArmorMath.hasStoredArmorIntegrity(plate));
        assertEquals(BallisticArmorMath.MAX_INTEGRITY, BallisticArmorMath.getCurrentArmorIntegrity(plate), EPS);
        // Storing 99 marks the value as present but it reads back capped at the maximum; storing
        // -3 then reads back as 0.
        BallisticArmorMath.setCurrentArmorIntegrity(plate, 99.0);
        assertTrue(BallisticArmorMath.hasStoredArmorIntegrity(plate));
        assertEquals(BallisticArmorMath.MAX_INTEGRITY, BallisticArmorMath.getCurrentArmorIntegrity(plate), EPS);
        BallisticArmorMath.setCurrentArmorIntegrity(plate, -3.0);
        assertEquals(0.0, BallisticArmorMath.getCurrentArmorIntegrity(plate), EPS);

        // Class 0 pieces (caps, uniforms) are plain armor.
        ItemStack cap = new ItemStack(ModItems.TANKER_HAT.get());
        assertFalse(BallisticArmorMath.isCustomBallisticArmor(cap));
        // Class 0 items report a maximum integrity of 0.
        assertEquals(0.0, BallisticArmorMath.getMaxArmorIntegrity(cap), EPS);
    }
}
