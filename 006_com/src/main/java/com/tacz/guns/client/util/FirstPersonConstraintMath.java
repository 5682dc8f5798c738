/*
 * Turns a world-space offset into a partial, axis-masked correction, expressed in the space the
 * model-view matrix transforms from.
 */
package com.tacz.guns.client.util;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class FirstPersonConstraintMath {
    private FirstPersonConstraintMath() {}

    public static Vector3f translationCorrection(Matrix4fc modelView, Matrix4fc itemPose, Vector3fc worldOffset, Vector3fc axisLock, float ratio) {
        if (ratio == 0.0F) {
            return new Vector3f();
        }
        Matrix4f viewPose = new Matrix4f(modelView).mul(itemPose);
        // mulDirection uses only the 3x3 part of the pose, so the camera and item translation
        // never leak into the offset.
        Vector3f viewOffset = new Vector3f(worldOffset).mulDirection(viewPose);
        // An axisLock component of 1 drops that axis and 0 keeps it; for example, lock (0,1,0)
        // with ratio 0.5 halves x and z and zeroes y.
        viewOffset.mul(1.0F - axisLock.x(), 1.0F - axisLock.y(), 1.0F - axisLock.z()).mul(ratio);
        return viewOffset.mulDirection(new Matrix4f(modelView).invert());
    }

}
