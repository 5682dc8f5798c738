/*
 * Converts a camera-relative render pose into a world pose by adding the camera position to the
 * matrix's translation column, leaving rotation and scale as given.
 */
package com.tacz.guns.client.util;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class ParticleRenderMath {
    private ParticleRenderMath() {}

    public static Matrix4f worldPose(Matrix4fc renderPose, double cameraX, double cameraY, double cameraZ) {
        return new Matrix4f(renderPose)
                .m30((float) (renderPose.m30() + cameraX))
                .m31((float) (renderPose.m31() + cameraY))
                .m32((float) (renderPose.m32() + cameraZ));
    }
}
