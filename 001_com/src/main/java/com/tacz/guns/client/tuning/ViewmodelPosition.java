/*
 * Shifts the first-person view translation by the tuned X, Y and Z offsets, weighted so the shift
 * fades out while aiming or refitting.
 */
package com.tacz.guns.client.tuning;

import com.tacz.guns.config.client.ViewTuningConfig;

import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

import org.joml.Matrix4f;

/** Applies client-owned first-person hip position tuning to the composed view projection. */
public final class ViewmodelPosition {
    public static void apply(Matrix4f positioning, float aiming, float refitting) {
        // The hip weight is the product of the two complements, so aiming 0.5 with refitting 0
        // gives 0.5. Either value at 1 gives 0, which skips the value lookup entirely.
        var hip = (1.0F - Mth.clamp(aiming, 0.0F, 1.0F)) * (1.0F - Mth.clamp(refitting, 0.0F, 1.0F));
        if (hip == 0.0F) {
            return;
        }

        var values = TuningValues.visible();
        var x = offset(values, ViewTuningConfig.Axis.X);
        var y = offset(values, ViewTuningConfig.Axis.Y);
        var z = offset(values, ViewTuningConfig.Axis.Z);
        if (x == 0.0F && y == 0.0F && z == 0.0F) {
            return;
        }

        // Offsets are applied to the view-origin translation, scaled by the hip weight.
        positioning.m30(positioning.m30() - x * hip);
        positioning.m31(positioning.m31() - y * hip);
        positioning.m32(positioning.m32() + z * hip);
    }

    @SuppressWarnings("unchecked")
    private static float offset(TuningValues values, ViewTuningConfig.Axis axis) {
        double value = values.get((ForgeConfigSpec.ConfigValue<Double>) axis.option);
        // A NaN or infinite stored value is treated as no offset on that axis.
        return Double.isFinite(value) ? (float) value : 0.0F;
    }

    private ViewmodelPosition() {}
}
