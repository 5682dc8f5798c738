// Stand-in for Mojang's VertexConsumer: the vertex builder that geometry is written into.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The default methods reduce every call to the six abstract setters: pose transforms, packed ARGB
 * colour, float colour scaled to 0–255, and light and overlay split into their low and high 16
 * bits.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(org.joml.Matrix4fc pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    /** A GUI vertex: the 2D point through the GUI pose, at depth 0. */
    default VertexConsumer addVertexWith2DPose(org.joml.Matrix3x2fc pose, float x, float y) {
        org.joml.Vector2f p = pose.transformPosition(x, y, new org.joml.Vector2f());
        return addVertex(p.x, p.y, 0.0F);
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    default VertexConsumer setOverlay(int overlay) {
        return setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int light) {
        return setUv2(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }

    /** Writes the four corners of a baked quad with the instance's colour and light. */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            addVertex(pose.pose(), p.x(), p.y(), p.z()).setColor(instance.color()).setUv(quad.u(i), quad.v(i))
                    .setOverlay(instance.overlayCoords()).setLight(instance.lightCoords())
                    .setNormal(pose, quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ());
        }
    }
}
