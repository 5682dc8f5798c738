/*
 * Recoil push strengths that Gson reads from the snake_case keys, with every strength getter
 * clamping its value into 0 to 4 and turning NaN or infinite values into 0. getFinalStrength picks
 * one strength by the shooter's stance, optionally scales it by the projectile count, and clamps
 * the product again.
 */
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

import net.minecraft.util.Mth;

public class GunRecoilPushData {
    private static final double MAX_RECOIL_PUSH_STRENGTH = 4.0F;

    @SerializedName("ground_strength")
    private double groundStrength = 0F;
    @SerializedName("air_strength")
    private double airStrength = 0F;
    /**
     * Null means unset, so sneak strength falls back to ground strength; crawl strength below
     * falls back the same way.
     */
    @SerializedName("sneak_strength")
    private Double sneakStrength = null;
    @SerializedName("crawl_strength")
    private Double crawlStrength = null;
    @SerializedName("per_projectile")
    private boolean perProjectile = false;
    @SerializedName("projectile_multiplier")
    private double projectileMultiplier = 1.0F;

    public GunRecoilPushData() {
    }

    /**
     * Leaves sneak and crawl unset, so both follow the ground strength.
     */
    public GunRecoilPushData(double groundStrength, double airStrength, boolean perProjectile, double projectileMultiplier) {
        this(groundStrength, airStrength, null, null, perProjectile, projectileMultiplier);
    }

    public GunRecoilPushData(double groundStrength, double airStrength, Double sneakStrength, Double crawlStrength, boolean perProjectile, double projectileMultiplier) {
        this.groundStrength = groundStrength;
        this.airStrength = airStrength;
        this.sneakStrength = sneakStrength;
        this.crawlStrength = crawlStrength;
        this.perProjectile = perProjectile;
        this.projectileMultiplier = projectileMultiplier;
    }

    public double getGroundStrength() {
        return clampStrength(this.groundStrength);
    }

    public double getAirStrength() {
        return clampStrength(this.airStrength);
    }

    public double getSneakStrength() {
        return clampStrength(this.sneakStrength != null ? this.sneakStrength : this.groundStrength);
    }

    public double getCrawlStrength() {
        return clampStrength(this.crawlStrength != null ? this.crawlStrength : this.groundStrength);
    }

    public boolean isPerProjectile() {
        return this.perProjectile;
    }

    /**
     * A negative multiplier becomes 0, which zeroes any per-projectile push.
     */
    public double getProjectileMultiplier() {
        return Math.max(this.projectileMultiplier, 0);
    }

    public double getFinalStrength(boolean onGround, int bulletAmount) {
        return getFinalStrength(onGround, false, false, bulletAmount);
    }

    /**
     * Being airborne wins over crawling and sneaking, and crawling wins over sneaking.
     */
    public double getFinalStrength(boolean onGround, boolean sneaking, boolean crawling, int bulletAmount) {
        double baseStrength;
        if (!onGround) {
            baseStrength = getAirStrength();
        } else if (crawling) {
            baseStrength = getCrawlStrength();
        } else if (sneaking) {
            baseStrength = getSneakStrength();
        } else {
            baseStrength = getGroundStrength();
        }
        // Example: ground 0.5, 8 projectiles and multiplier 0.5 give 0.5 * 8 * 0.5 = 2.0;
        // multiplier 1.5 gives 6.0, clamped to 4.0. A bullet amount of 0 or less counts as 1.
        if (this.perProjectile) {
            baseStrength *= Math.max(bulletAmount, 1) * getProjectileMultiplier();
        }
        return clampStrength(baseStrength);
    }

    /**
     * Non-finite input returns 0 before clamping is tried.
     */
    private double clampStrength(double strength) {
        return Double.isFinite(strength) ? Mth.clamp(strength, 0.0, MAX_RECOIL_PUSH_STRENGTH) : 0.0;
    }
}
