/*
 * Helpers that place a held item in camera space by appending its pose to the model-view matrix.
 * They read off its translation, rescale that position for another field of view, or rotate and
 * scale the combined pose into world orientation for particles.
 */
package com.tacz.guns.client.util;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class FirstPersonRenderMath {
    private FirstPersonRenderMath() {}

    public static Vector3f viewPosition(Matrix4fc modelView, Matrix4fc itemPose) {
        return viewPose(modelView, itemPose).getTranslation(new Vector3f());
    }

    public static Matrix4f viewPose(Matrix4fc modelView, Matrix4fc itemPose) {
        return new Matrix4f(modelView).mul(itemPose);
    }

    public static Matrix4f viewToRender(Matrix4fc modelView) {
        return new Matrix4f(modelView).invert();
    }

    public static Vector3f muzzleOffset(Matrix4fc modelView, Matrix4fc itemPose, double sourceFovDegrees,
                                        double targetFovDegrees) {
        Vector3f viewPosition = viewPosition(modelView, itemPose);
        double sourceTangent = Math.tan(Math.toRadians(sourceFovDegrees) / 2.0);
        double targetTangent = Math.tan(Math.toRadians(targetFovDegrees) / 2.0);
        // Projected size follows tan(fov/2). For example, a source of 70° and a target of 90° give
        // tan45/tan35 ≈ 1/0.700 ≈ 1.43 on x and y, while depth z stays unchanged. A near-zero
        // source tangent falls back to 1.
        float scale = sourceTangent > 1.0E-6 ? (float) (targetTangent / sourceTangent) : 1.0F;
        return viewPosition.mul(scale, scale, 1.0F);
    }

    public static Vector3f worldOffset(Quaternionfc playerRotation, Vector3fc viewOffset) {
        return playerRotation.transform(viewOffset, new Vector3f());
    }

    public static Matrix4f worldParticlePose(Matrix4fc modelView, Matrix4fc itemPose, Quaternionfc playerRotation,
                                             float itemToWorldScale) {
        // Non-finite or tiny scales fall back to 1; otherwise x and y are divided by the scale and
        // z is left untouched.
        float scale = Float.isFinite(itemToWorldScale) && itemToWorldScale > 1.0E-4F ? 1.0F / itemToWorldScale : 1.0F;
        return new Matrix4f()
                .rotation(playerRotation)
                .scale(scale, scale, 1.0F)
                .mul(modelView)
                .mul(itemPose);
    }
}
