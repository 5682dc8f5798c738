/*
 * Checks GunRecoilPushData's final strength: how the stance flags pick a strength, how the
 * projectile count and multiplier scale it, and how results are clamped.
 */
package com.tacz.guns.resource.pojo.data.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GunRecoilPushDataTest {
    @Test
    void stanceAndProjectilesPickAndScaleTheStrength() {
        // With 8 projectiles, 0.5 × 8 × 0.5 = 2.0. With 0 projectiles the count becomes 1, giving
        // 0.25.
        assertEquals(2.0, new GunRecoilPushData(0.5, 1, true, 0.5).getFinalStrength(true, 8));
        // Per projectile, a bullet count below 1 counts as 1; a negative multiplier cancels the push.
        assertEquals(0.25, new GunRecoilPushData(0.5, 1, true, 0.5).getFinalStrength(true, 0));
        assertEquals(0.0, new GunRecoilPushData(0.5, 1, true, -2).getFinalStrength(true, 8));
        GunRecoilPushData stances = new GunRecoilPushData(1, 3, 0.5, null, false, 1);
        // Across these four flag combinations, the results pick among the strengths 1, 3 and 0.5
        // passed to the constructor.
        assertEquals(3.0, stances.getFinalStrength(false, true, true, 1));
        assertEquals(1.0, stances.getFinalStrength(true, true, true, 1));
        assertEquals(0.5, stances.getFinalStrength(true, true, false, 1));
        assertEquals(1.0, stances.getFinalStrength(true, false, false, 1));
    }

    @Test
    void strengthsAreClampedAndNonFiniteIsZero() {
        // 3 × 8 × 1 = 24 is clamped to 4.0.
        assertEquals(4.0, new GunRecoilPushData(3, 0, true, 1).getFinalStrength(true, 8));
        // A negative strength and a NaN strength both come out as 0.
        assertEquals(0.0, new GunRecoilPushData(-1, Double.NaN, false, 1).getFinalStrength(true, 1));
        assertEquals(0.0, new GunRecoilPushData(-1, Double.NaN, false, 1).getFinalStrength(false, 1));
        // The ground strength itself is clamped to 4.0 as well.
        assertEquals(4.0, new GunRecoilPushData(Double.MAX_VALUE, 0, false, 1).getGroundStrength());
    }
}
