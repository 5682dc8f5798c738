/*
 * Maps a progress value onto a sub-window [start, end] and reshapes it with an easing formula
 * chosen by name in JSON. Fields left out of the JSON keep their defaults. isValid reports whether
 * the window and ease can be used. evaluate normalises progress into the window, optionally passes
 * it through Mth.m_14036_ with bounds 0 and 1, then applies the selected formula.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.util.math.Easing;

import net.minecraft.util.Mth;

public class AdsCurve {
    /**
     * With the defaults (0, 1, linear, clamp on), evaluate returns the progress as it comes out of
     * Mth.m_14036_(p, 0, 1).
     */
    private float start = 0.0f;
    private float end = 1.0f;
    private Ease ease = Ease.LINEAR;
    private boolean clamp = true;

    /**
     * Requires finite bounds with 0 <= start < end <= 1 and a non-null ease. start < end also
     * keeps the divisor in evaluate non-zero; for example, 0.5 to 0.5 is rejected.
     */
    public boolean isValid() {
        return Float.isFinite(start)
                && Float.isFinite(end)
                && start >= 0.0f
                && end <= 1.0f
                && start < end
                && ease != null;
    }

    public float evaluate(float adsProgress) {
        // Example: start 0.2, end 0.6 and progress 0.4 give t = 0.5. Progress 0.1 gives t = -0.25.
        float t = (adsProgress - start) / (end - start);
        // With clamp off, t can leave [0, 1] and most formulas extrapolate; for example,
        // EASE_IN_QUAD of -0.25 yields 0.0625.
        if (clamp) {
            t = Mth.m_14036_(t, 0.0f, 1.0f);
        }
        return switch (ease) {
            case LINEAR -> t;
            case EASE_IN_SINE -> (float)(1 - Math.cos((t * Math.PI) / 2));
            case EASE_OUT_SINE -> (float)Math.sin((t * Math.PI) / 2);
            case EASE_IN_OUT_SINE -> (float)(-(Math.cos(Math.PI * t) - 1) / 2);
            case EASE_IN_QUAD -> t * t;
            case EASE_OUT_QUAD -> 1 - (1 - t) * (1 - t);
            // In-out variants switch formulas at t = 0.5, and the two halves meet there: 2*0.25 =
            // 0.5 and 1 - 1/2 = 0.5.
            case EASE_IN_OUT_QUAD -> t < 0.5f ? 2 * t * t : 1 - (float)Math.pow(-2 * t + 2, 2) / 2;
            case EASE_IN_CUBIC -> t * t * t;
            case EASE_OUT_CUBIC -> 1 - (1 - t) * (1 - t) * (1 - t);
            case EASE_IN_OUT_CUBIC -> t < 0.5f ? 4 * t * t * t : 1 - (float)Math.pow(-2 * t + 2, 3) / 2;
            case EASE_IN_QUART -> (float)Math.pow(t, 4.0);
            case EASE_OUT_QUART -> 1 - (float)Math.pow(1 - t, 4);
            case EASE_IN_OUT_QUART -> t < 0.5f ? 8 * (float)Math.pow(t, 4) : 1 - (float)Math.pow(-2 * t + 2, 4) / 2;
            case EASE_IN_QUINT -> (float)Math.pow(t, 5.0);
            case EASE_OUT_QUINT -> 1 - (float)Math.pow(1 - t, 5);
            case EASE_IN_OUT_QUINT -> t < 0.5f ? 16 * (float)Math.pow(t, 5) : 1 - (float)Math.pow(-2 * t + 2, 5) / 2;
            case EASE_IN_EXPO -> (float)Easing.easeInExpo(t);
            // The endpoints are pinned because 1 - 2^-10 is about 0.99902, not exactly 1.
            case EASE_OUT_EXPO -> t <= 0.0f ? 0.0f : (t >= 1.0f ? 1.0f : (float)(1 - Math.pow(2, -10 * t)));
            case EASE_IN_OUT_EXPO -> {
                if (t <= 0.0f) {
                    yield 0.0f;
                }
                if (t >= 1.0f) {
                    yield 1.0f;
                }
                yield t < 0.5f
                        ? (float)Math.pow(2, 20 * t - 10) / 2
                        : (float)(2 - Math.pow(2, -20 * t + 10)) / 2;
            }
            // The circ variants pass t through Mth.m_14036_(t, 0, 1) themselves, whatever clamp is
            // set to.
            case EASE_IN_CIRC -> 1 - (float)Math.sqrt(1 - Math.pow(Mth.m_14036_(t, 0.0f, 1.0f), 2));
            case EASE_OUT_CIRC -> (float)Math.sqrt(1 - Math.pow(Mth.m_14036_(t, 0.0f, 1.0f) - 1, 2));
            case EASE_IN_OUT_CIRC -> {
                float clampedT = Mth.m_14036_(t, 0.0f, 1.0f);
                yield clampedT < 0.5f
                        ? (1 - (float)Math.sqrt(1 - Math.pow(2 * clampedT, 2))) / 2
                        : ((float)Math.sqrt(1 - Math.pow(-2 * clampedT + 2, 2)) + 1) / 2;
            }
            // Back variants go outside [0, 1] inside the window. At t = 0.5, EASE_IN_BACK gives
            // 2.70158*0.125 - 1.70158*0.25, about -0.088, yet still reaches 1 at t = 1.
            case EASE_IN_BACK -> (float)(2.70158 * t * t * t - 1.70158 * t * t);
            case EASE_OUT_BACK -> (float)(1 + 2.70158 * Math.pow(t - 1, 3) + 1.70158 * Math.pow(t - 1, 2));
            case EASE_IN_OUT_BACK -> t < 0.5f
                    ? (float)(Math.pow(2 * t, 2) * ((7.189819 * t) - 2.5949095) / 2)
                    : (float)((Math.pow(2 * t - 2, 2) * ((3.5949095 * (t * 2 - 2)) + 2.5949095) / 2) + 1);
            // Example: t = 0.25 gives 0.0625 * 2.5 = 0.15625.
            case SMOOTHSTEP -> t * t * (3.0f - 2.0f * t);
        };
    }

    /**
     * The JSON takes snake_case names with camelCase alternates. An unrecognised name leaves ease
     * null under Gson's enum handling, and isValid then fails.
     */
    private enum Ease {
        @SerializedName("linear")
        LINEAR,
        @SerializedName(value = "ease_in_sine", alternate = "easeInSine")
        EASE_IN_SINE,
        @SerializedName(value = "ease_out_sine", alternate = "easeOutSine")
        EASE_OUT_SINE,
        @SerializedName(value = "ease_in_out_sine", alternate = "easeInOutSine")
        EASE_IN_OUT_SINE,
        @SerializedName(value = "ease_in_quad", alternate = "easeInQuad")
        EASE_IN_QUAD,
        @SerializedName(value = "ease_out_quad", alternate = "easeOutQuad")
        EASE_OUT_QUAD,
        @SerializedName(value = "ease_in_out_quad", alternate = "easeInOutQuad")
        EASE_IN_OUT_QUAD,
        @SerializedName(value = "ease_in_cubic", alternate = "easeInCubic")
        EASE_IN_CUBIC,
        @SerializedName(value = "ease_out_cubic", alternate = "easeOutCubic")
        EASE_OUT_CUBIC,
        @SerializedName(value = "ease_in_out_cubic", alternate = "easeInOutCubic")
        EASE_IN_OUT_CUBIC,
        @SerializedName(value = "ease_in_quart", alternate = "easeInQuart")
        EASE_IN_QUART,
        @SerializedName(value = "ease_out_quart", alternate = "easeOutQuart")
        EASE_OUT_QUART,
        @SerializedName(value = "ease_in_out_quart", alternate = "easeInOutQuart")
        EASE_IN_OUT_QUART,
        @SerializedName(value = "ease_in_quint", alternate = "easeInQuint")
        EASE_IN_QUINT,
        @SerializedName(value = "ease_out_quint", alternate = "easeOutQuint")
        EASE_OUT_QUINT,
        @SerializedName(value = "ease_in_out_quint", alternate = "easeInOutQuint")
        EASE_IN_OUT_QUINT,
        @SerializedName(value = "ease_in_expo", alternate = "easeInExpo")
        EASE_IN_EXPO,
        @SerializedName(value = "ease_out_expo", alternate = "easeOutExpo")
        EASE_OUT_EXPO,
        @SerializedName(value = "ease_in_out_expo", alternate = "easeInOutExpo")
        EASE_IN_OUT_EXPO,
        @SerializedName(value = "ease_in_circ", alternate = "easeInCirc")
        EASE_IN_CIRC,
        @SerializedName(value = "ease_out_circ", alternate = "easeOutCirc")
        EASE_OUT_CIRC,
        @SerializedName(value = "ease_in_out_circ", alternate = "easeInOutCirc")
        EASE_IN_OUT_CIRC,
        @SerializedName(value = "ease_in_back", alternate = "easeInBack")
        EASE_IN_BACK,
        @SerializedName(value = "ease_out_back", alternate = "easeOutBack")
        EASE_OUT_BACK,
        @SerializedName(value = "ease_in_out_back", alternate = "easeInOutBack")
        EASE_IN_OUT_BACK,
        @SerializedName("smoothstep")
        SMOOTHSTEP
    }
}
