package com.tacz.guns.client.particle.bedrock.particle.render;

import com.github.solnora.simplebedrockmodel.v1.particle.render.BillboardTransforms;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceBillboard.FaceCameraMode;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleInstance;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Writes one particle as a camera-facing (or emitter-aligned) quad. */
public final class BillboardHelper {
    private BillboardHelper() {
    }

    /**
     * @param transform      the emitter transform local particles are placed with
     * @param local          whether the particle's position is in the transform's space
     * @param localRotation  whether emitter-aligned modes take the transform's rotation
     * @param viewRotation   the inverse camera rotation
     */
    public static void renderBillboard(ParticleInstance p, PoseStack pose, VertexConsumer consumer, int light,
                                       FaceCameraMode mode, Matrix4f transform, boolean local, boolean localRotation,
                                       Matrix4f viewRotation) {
        Vector3f position = new Vector3f(p.x, p.y, p.z);
        Matrix4f effective = local ? transform : new Matrix4f();
        Matrix4f orientation = orientation(p, mode, effective, position, localRotation, viewRotation);
        // World particles keep the scale of the transform they were born with; local ones get the
        // transform's scale through the effective pose.
        float scale = local ? effective.getScale(new Vector3f()).y : p.spawnScale;
        float w = p.width * scale, h = p.height * scale;
        Quaternionf roll = new Quaternionf().rotationZ((float) Math.toRadians(p.rotation));
        float[][] corners = {{-w, -h, p.u0, p.v1}, {w, -h, p.u1, p.v1}, {w, h, p.u1, p.v0}, {-w, h, p.u0, p.v0}};
        Vector3f normal = orientation.transformDirection(new Vector3f(0, 0, 1)).normalize();
        for (float[] corner : corners) {
            Vector3f offset = roll.transform(new Vector3f(corner[0], corner[1], 0));
            Vector3f vertex = orientation.transformPosition(new Vector3f(position).add(offset));
            consumer.addVertex(pose.last().pose(), vertex.x, vertex.y, vertex.z)
                    .setColor(p.r, p.g, p.b, p.a).setUv(corner[2], corner[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(pose.last(), normal.x, normal.y, normal.z);
        }
    }

    /** A matrix that maps the particle position to its drawn centre and turns offsets to face the camera. */
    private static Matrix4f orientation(ParticleInstance p, FaceCameraMode mode, Matrix4f effective, Vector3f position,
                                        boolean localRotation, Matrix4f viewRotation) {
        Vector3f center = effective.transformPosition(position, new Vector3f());
        Matrix4f rotation = switch (mode) {
            case ROTATE_XYZ, LOOKAT_XYZ -> BillboardTransforms.viewToRender(viewRotation);
            case ROTATE_Y, LOOKAT_Y -> {
                // Only the camera's yaw: the quad stays upright.
                Vector3f forward = BillboardTransforms.viewToRender(viewRotation).transformDirection(new Vector3f(0, 0, 1));
                yield new Matrix4f().rotationY((float) Math.atan2(forward.x, forward.z));
            }
            case DIRECTION_X, DIRECTION_Y, DIRECTION_Z -> {
                Vector3f direction = new Vector3f(p.vx, p.vy, p.vz);
                if (direction.lengthSquared() < 1e-8f) yield BillboardTransforms.viewToRender(viewRotation);
                Quaternionf align = new Quaternionf().rotationTo(switch (mode) {
                    case DIRECTION_X -> new Vector3f(1, 0, 0);
                    case DIRECTION_Y -> new Vector3f(0, 1, 0);
                    default -> new Vector3f(0, 0, 1);
                }, direction.normalize());
                yield new Matrix4f().rotation(align);
            }
            case EMITTER_TRANSFORM_XY, EMITTER_TRANSFORM_XZ, EMITTER_TRANSFORM_YZ -> {
                Matrix4f plane = localRotation ? new Matrix4f(effective).setTranslation(0, 0, 0).normalize3x3()
                        : new Matrix4f();
                if (mode == FaceCameraMode.EMITTER_TRANSFORM_XZ) plane.rotateX((float) (-Math.PI / 2));
                if (mode == FaceCameraMode.EMITTER_TRANSFORM_YZ) plane.rotateY((float) (Math.PI / 2));
                yield plane;
            }
        };
        // Offsets around the position are turned by the rotation; the position itself lands on the centre.
        Vector3f turned = rotation.transformDirection(new Vector3f(position));
        return rotation.setTranslation(center.sub(turned));
    }
}
