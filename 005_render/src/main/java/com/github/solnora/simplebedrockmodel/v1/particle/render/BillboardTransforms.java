/*
 * Builds particle render matrices with JOML: viewPose composes the camera view with the particle's
 * pose, and billboardPose turns the inverted view into a camera-facing matrix whose translation
 * still places the particle at its posed position.
 */
package com.github.solnora.simplebedrockmodel.v1.particle.render;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** 粒子 effective pose 到 view / billboard 坐标的变换。 */
public final class BillboardTransforms {
    private BillboardTransforms() { }

    /** 将粒子 effective pose 叠加到相机视图矩阵上，得到 view 坐标下的姿态。 */
    public static Matrix4f viewPose(Matrix4fc cameraView, Matrix4fc effectivePose) {
        return new Matrix4f(cameraView).mul(effectivePose);
    }

    /** 使用视图逆矩阵完成朝向换算，并保留粒子自身位置。 */
    public static Matrix4f billboardPose(
            Matrix4fc cameraView,
            Matrix4fc effectivePose,
            Vector3fc particleWorldPosition) {
        Vector3f center = effectivePose.transformPosition(particleWorldPosition, new Vector3f());
        Matrix4f viewToRender = viewToRender(cameraView);
        // transformDirection skips the inverse's translation, leaving only the rotated and scaled
        // position.
        Vector3f directionalCenter = viewToRender.transformDirection(
                particleWorldPosition,
                new Vector3f());
        // With translation set to center minus that rotated position, the matrix maps
        // particleWorldPosition exactly onto center; for example, rotated (0,0,1) with center
        // (5,0,0) gives translation (5,0,-1).
        return viewToRender.setTranslation(center.sub(directionalCenter));
    }

    /** 视图矩阵的逆变换，从 view 坐标回到渲染坐标。 */
    public static Matrix4f viewToRender(Matrix4fc cameraView) {
        return new Matrix4f(cameraView).invert();
    }

}
