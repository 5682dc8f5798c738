package com.tacz.guns.resource.pojo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Where muzzle smoke goes: one or more direction vectors and a spread. The plural
 * "smoke_directions" with "smoke_spread_angle" samples a cone of that many degrees around each
 * direction; the singular "smoke_direction" with "smoke_spread" jitters around it by that amount.
 */
public final class SmokeDirectionData {
    /** The directions (x, y, z each), the spread, and whether the spread is a cone angle. */
    public record Config(float[][] directions, float spread, boolean angleMode) {
    }

    private SmokeDirectionData() {
    }

    /** Null when neither form gives a usable direction. */
    @Nullable
    public static Config parse(@Nullable JsonElement directions, @Nullable Float spreadAngle,
                               @Nullable JsonElement direction, @Nullable Float spread) {
        float[][] plural = parseDirections(directions);
        if (plural != null) {
            return new Config(plural, spreadAngle != null ? parseSpread(spreadAngle) : parseSpread(spread), spreadAngle != null);
        }
        float[][] single = parseDirections(direction);
        return single == null ? null : new Config(single, parseSpread(spread), false);
    }

    /**
     * A vector [x, y, z] or a list of them; null when none is a finite, non-zero vector of three
     * numbers.
     */
    @Nullable
    public static float[][] parseDirections(@Nullable JsonElement json) {
        if (json == null || !json.isJsonArray() || json.getAsJsonArray().isEmpty()) return null;
        JsonArray array = json.getAsJsonArray();
        List<float[]> result = new ArrayList<>();
        if (array.get(0).isJsonArray()) {
            for (JsonElement element : array) {
                float[] vector = vector(element);
                if (vector != null) result.add(vector);
            }
        } else {
            float[] vector = vector(array);
            if (vector != null) result.add(vector);
        }
        return result.isEmpty() ? null : result.toArray(float[][]::new);
    }

    @Nullable
    private static float[] vector(JsonElement json) {
        if (!json.isJsonArray() || json.getAsJsonArray().size() != 3) return null;
        float[] v = new float[3];
        for (int i = 0; i < 3; i++) {
            JsonElement e = json.getAsJsonArray().get(i);
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return null;
            v[i] = e.getAsFloat();
        }
        boolean finite = Float.isFinite(v[0]) && Float.isFinite(v[1]) && Float.isFinite(v[2]);
        return finite && v[0] * v[0] + v[1] * v[1] + v[2] * v[2] > 1.0E-8F ? v : null;
    }

    /** A missing or non-finite spread is 0; negative spreads are 0. */
    public static float parseSpread(@Nullable Float spread) {
        return spread == null || !Float.isFinite(spread) ? 0.0F : Math.max(0.0F, spread);
    }
}
