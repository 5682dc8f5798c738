package com.tacz.guns.client.particle.bedrock.particle.data.component;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

import org.jetbrains.annotations.Nullable;

/**
 * minecraft:particle_appearance_billboard: half-width and half-height, how the quad faces the camera,
 * and its UV rectangle in texture pixels (a flipbook when flipbook is non-null).
 */
public record ParticleAppearanceBillboard(MolangExpression[] size, FaceCameraMode faceCameraMode, int textureWidth,
                                          int textureHeight, MolangExpression[] uv, MolangExpression[] uvSize,
                                          @Nullable Flipbook flipbook) {
    public enum FaceCameraMode {
        ROTATE_XYZ, ROTATE_Y, LOOKAT_XYZ, LOOKAT_Y, DIRECTION_X, DIRECTION_Y, DIRECTION_Z,
        EMITTER_TRANSFORM_XY, EMITTER_TRANSFORM_XZ, EMITTER_TRANSFORM_YZ
    }

    /** Frames stepped from a base UV; by frames per second, or stretched over the lifetime. */
    public record Flipbook(MolangExpression[] baseUv, float[] sizeUv, float[] stepUv, float framesPerSecond,
                           MolangExpression maxFrame, boolean stretchToLifetime, boolean loop) {
    }
}
