/*
 * Gson-mapped settings whose getters clamp the raw fields into fixed bounds, so out-of-range or
 * non-finite config values never reach the caller. A count can be given as a single "count", as
 * "count_min"/"count_max", or as a "count_range" list. For each end, the list wins, then the
 * separate key, then the single count. Float getters map NaN or infinite values to the lower
 * bound, while alpha and scale return null instead.
 */
package com.tacz.guns.client.resource.pojo.display.ammo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 子弹命中方块法线表面时的粒子效果配置
 */
public class HitSurfaceParticle {
    private static final int MAX_COUNT = 32;
    private static final int MAX_LIFE_TIME = 200;
    private static final float MAX_ALPHA = 1.0F;
    private static final float MAX_SCALE = 4.0F;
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
        return name;
    }

    public int getCount() {
        return clamp(count, 0, MAX_COUNT);
    }

    public int getCountMin() {
        // Example: count_range [2, 5] gives min 2 and max 5 whatever count_min and count_max say.
        // [3] sets only the min, so the max falls back to count_max or count.
        if (countRange != null && !countRange.isEmpty() && countRange.get(0) != null) {
            return clamp(countRange.get(0), 0, MAX_COUNT);
        }
        return countMin == null ? getCount() : clamp(countMin, 0, MAX_COUNT);
    }

    public int getCountMax() {
        if (countRange != null && countRange.size() > 1 && countRange.get(1) != null) {
            return clamp(countRange.get(1), 0, MAX_COUNT);
        }
        return countMax == null ? getCount() : clamp(countMax, 0, MAX_COUNT);
    }

    public int getLifeTime() {
        // Lifetime is kept between 1 and 200, so zero or negative config values still give a
        // lifetime of 1.
        return clamp(lifeTime, 1, MAX_LIFE_TIME);
    }

    @Nullable
    public String getColor() {
        return color;
    }

    @Nullable
    public Float getAlpha() {
        // A non-finite alpha counts as unset and returns null, instead of the lower bound that the
        // other float getters use.
        return alpha == null || !Float.isFinite(alpha) ? null : clamp(alpha, 0.0F, MAX_ALPHA);
    }

    @Nullable
    public Float getScale() {
        return scale == null || !Float.isFinite(scale) ? null : clamp(scale, 0.0F, MAX_SCALE);
    }

    public float getSurfaceOffset() {
        return clamp(surfaceOffset, 0.0F, MAX_OFFSET);
    }

    public float getRandomOffset() {
        return clamp(randomOffset, 0.0F, MAX_OFFSET);
    }

    public float getNormalSpeed() {
        return clamp(normalSpeed, 0.0F, MAX_SPEED);
    }

    public float getRandomSpeed() {
        return clamp(randomSpeed, 0.0F, MAX_SPEED);
    }

    public float getSpreadAngle() {
        // Capped just under 90 degrees; for example, a configured 120 becomes 89.
        return clamp(spreadAngle, 0.0F, MAX_SPREAD_ANGLE);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static float clamp(float value, float min, float max) {
        // Non-finite input maps to min. For example, a NaN normal_speed gives 0, and 3.0 is capped
        // to MAX_SPEED, 2.0.
        return Float.isFinite(value) ? Math.max(min, Math.min(value, max)) : min;
    }
}
