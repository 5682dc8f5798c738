package com.tacz.guns.client.util;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * 第一人称渲染的纯矩阵运算, 无 OpenGL 调用.
 */
public final class FirstPersonRenderMath {
    private FirstPersonRenderMath() {
    }

    /** model pose 经 viewModel 变换后的视点坐标. */
    public static Vector3f viewPosition(Matrix4fc viewModel, Matrix4fc pose) {
        return viewPose(viewModel, pose).getTranslation(new Vector3f());
    }

    /** viewModel * pose. */
    public static Matrix4f viewPose(Matrix4fc viewModel, Matrix4fc pose) {
        return new Matrix4f(viewModel).mul(pose);
    }

    /** 将 model-local y 点经 pose、viewModel 和 projection 投影到 NDC y; w 不为正时返回 NaN. */
    public static float projectNdcY(Matrix4fc projection, Matrix4fc viewModel, Matrix4fc pose, float y) {
        Vector4f clip = new Vector4f(0.0F, y, 0.0F, 1.0F);
        // JOML multiplies a vector by a matrix on the left, so the chain applies pose first, then
        // viewModel, then projection.
        clip.mul(pose).mul(viewModel).mul(projection);
        // A w of zero or below means the point is at or behind the camera plane, where dividing by
        // w would give a flipped or infinite y.
        if (clip.w() <= 0.0F) {
            return Float.NaN;
        }
        return clip.y() / clip.w();
    }

    /** viewModel 的逆矩阵. */
    public static Matrix4f viewToRender(Matrix4fc viewModel) {
        return new Matrix4f(viewModel).invert();
    }

    /**
     * FOV 调制: 将物品 FOV 下的视点坐标 x/y 按 {@code tan(worldFov/2) / tan(itemFov/2)} 缩放;
     * itemFov 的正切过小时不缩放.
     */
    public static Vector3f muzzleOffset(Matrix4fc viewModel,
                                        Matrix4fc pose,
                                        double itemFov,
                                        double worldFov) {
        Vector3f viewPosition = viewPosition(viewModel, pose);
        double itemTan = Math.tan(Math.toRadians(itemFov) / 2.0);
        double worldTan = Math.tan(Math.toRadians(worldFov) / 2.0);
        // Below about 1e-6 the tangent is near zero, and the ratio would blow up. For itemFov 70
        // and worldFov 90 the ratio is 1 / 0.700, about 1.43.
        float ratio = itemTan > 1.0E-6 ? (float) (worldTan / itemTan) : 1.0F;
        // Only x and y are scaled, so depth along the view axis stays as it was under the item
        // FOV.
        return viewPosition.mul(ratio, ratio, 1.0F);
    }

    /** 视点偏移 -> 世界相对偏移, 按相机旋转变换. */
    public static Vector3f worldOffset(Quaternionfc invCameraRotation, Vector3fc viewPosition) {
        return invCameraRotation.transform(viewPosition, new Vector3f());
    }

    /**
     * 粒子渲染姿态: R(invCameraRotation) * scale(1 / invHandScale) * viewModel * pose.
     * invHandScale 非有限或过小时不缩放; 缩放只作用于 x/y.
     */
    public static Matrix4f worldParticlePose(Matrix4fc viewModel,
                                             Matrix4fc pose,
                                             Quaternionfc invCameraRotation,
                                             float invHandScale) {
        // A NaN, infinite or tiny invHandScale would make the reciprocal unusable, so the scale
        // falls back to 1.
        float scale = Float.isFinite(invHandScale) && invHandScale > 1.0E-4F ? 1.0F / invHandScale : 1.0F;
        // rotation() resets the matrix, and each later call multiplies on the right, so pose acts
        // first and the camera rotation last.
        return new Matrix4f().rotation(invCameraRotation).scale(scale, scale, 1.0F).mul(viewModel).mul(pose);
    }
}
