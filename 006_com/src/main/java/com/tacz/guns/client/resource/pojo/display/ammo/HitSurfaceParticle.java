/*
 * Holds one surface-hit particle entry read from JSON by Gson and hands out its values. Each
 * numeric getter clamps its field into a fixed range when read, so the stored fields keep whatever
 * the JSON gave. The particle count can come from three places: count_range wins over count_min
 * and count_max, and those two fall back to count. Color, alpha and scale are passed through as
 * loaded and may be null.
 */
package com.tacz.guns.client.resource.pojo.display.ammo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.annotation.Nullable;

public class HitSurfaceParticle {
    /**
     * Upper bound for every count getter; each count is also floored at 0.
     */
    private static final int MAX_COUNT = 32;
    /**
     * Cap for life_time; its floor is 1, not 0.
     */
    private static final int MAX_LIFE_TIME = 200;
    private static final float MAX_OFFSET = 1.0F;
    private static final float MAX_SPEED = 2.0F;
    private static final float MAX_SPREAD_ANGLE = 89.0F;

    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private int count = 1;
    @Nullable
    @SerializedName("count_min")
    private Integer countMin;
    @Nullable
    @SerializedName("count_max")
    private Integer countMax;
    /**
     * Element 0 overrides count_min and element 1 overrides count_max; a short list or a null
     * element drops through to those fields.
     */
    @Nullable
    @SerializedName("count_range")
    private List<Integer> countRange;
    @SerializedName("life_time")
    private int lifeTime = 20;
    @Nullable
    @SerializedName("color")
    private String color;
    @Nullable
    @SerializedName("alpha")
    private Float alpha;
    @Nullable
    @SerializedName("scale")
    private Float scale;
    @SerializedName("surface_offset")
    private float surfaceOffset = 0.03F;
    @SerializedName("random_offset")
    private float randomOffset = 0.0F;
    @SerializedName("normal_speed")
    private float normalSpeed = 0.08F;
    @SerializedName("random_speed")
    private float randomSpeed = 0.02F;
    @SerializedName("spread_angle")
    private float spreadAngle = 30.0F;

    public String getName() {
        return this.name;
    }

    public int getCount() {
        // Example: count 50 reads as 32 and count -3 reads as 0.
        return clamp(this.count, 0, MAX_COUNT);
    }

    public int getCountMin() {
        // Example: count_range [2] with count 4 and no count_max gives min 2, and getCountMax then
        // falls back to 4 because the list has one element.
        if (this.countRange != null && !this.countRange.isEmpty() && this.countRange.get(0) != null) {
            return clamp(this.countRange.get(0), 0, MAX_COUNT);
        }
        return this.countMin == null ? this.getCount() : clamp(this.countMin, 0, MAX_COUNT);
    }

    public int getCountMax() {
        if (this.countRange != null && this.countRange.size() > 1 && this.countRange.get(1) != null) {
            return clamp(this.countRange.get(1), 0, MAX_COUNT);
        }
        return this.countMax == null ? this.getCount() : clamp(this.countMax, 0, MAX_COUNT);
    }

    public int getLifeTime() {
        // Example: 0 reads as 1 and 500 reads as 200.
        return clamp(this.lifeTime, 1, MAX_LIFE_TIME);
    }

    @Nullable
    public String getColor() {
        return this.color;
    }

    @Nullable
    public Float getAlpha() {
        return this.alpha;
    }

    @Nullable
    public Float getScale() {
        return this.scale;
    }

    public float getSurfaceOffset() {
        return clamp(this.surfaceOffset, 0.0F, MAX_OFFSET);
    }

    public float getRandomOffset() {
        return clamp(this.randomOffset, 0.0F, MAX_OFFSET);
    }

    public float getNormalSpeed() {
        return clamp(this.normalSpeed, 0.0F, MAX_SPEED);
    }

    public float getRandomSpeed() {
        return clamp(this.randomSpeed, 0.0F, MAX_SPEED);
    }

    public float getSpreadAngle() {
        return clamp(this.spreadAngle, 0.0F, MAX_SPREAD_ANGLE);
    }

    private static int clamp(int value, int min, int max) {
        // Math.min caps at max first, then Math.max raises anything below min.
        return Math.max(min, Math.min(value, max));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
