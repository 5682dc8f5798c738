/*
 * Wraps a VertexConsumer, forwards every vertex attribute to the delegate, and replaces each
 * incoming normal with one vector fixed when the wrapper is built. wrap derives that vector from
 * the first shader light direction, falling back to straight up (0, 1, 0). wrapFixedNormal always
 * uses straight up. createNormalMatrix exposes the same vector in matrix form.
 */
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.mixin.client.RenderSystemAccessor;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public final class UnshadedVertexConsumer implements VertexConsumer {
    private static final float FALLBACK_NORMAL_X = 0f;
    private static final float FALLBACK_NORMAL_Y = 1f;
    private static final float FALLBACK_NORMAL_Z = 0f;
    private final VertexConsumer delegate;
    private final float normalX;
    private final float normalY;
    private final float normalZ;

    private UnshadedVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
        // Lights are read once here, so later light changes do not affect an existing wrapper.
        Vector3f[] lightDirections = RenderSystemAccessor.getShaderLightDirections();
        // An empty array or a null first entry both lead to the upward fallback.
        Vector3f primaryLight = lightDirections.length > 0 ? lightDirections[0] : null;
        if (primaryLight == null) {
            normalX = FALLBACK_NORMAL_X;
            normalY = FALLBACK_NORMAL_Y;
            normalZ = FALLBACK_NORMAL_Z;
            return;
        }
        // Point the normal at the primary light, scaled so its largest component is 1
        float maxComponent = Math.max(Math.abs(primaryLight.x()), Math.max(Math.abs(primaryLight.y()), Math.abs(primaryLight.z())));
        // A near-zero light vector would make the division below blow up, so it also takes the
        // fallback.
        if (maxComponent < 1.0e-6f) {
            normalX = FALLBACK_NORMAL_X;
            normalY = FALLBACK_NORMAL_Y;
            normalZ = FALLBACK_NORMAL_Z;
            return;
        }
        // Example: light (0.2, -0.5, 0.1) gives maxComponent 0.5 and normal (0.4, -1, 0.2).
        normalX = primaryLight.x() / maxComponent;
        normalY = primaryLight.y() / maxComponent;
        normalZ = primaryLight.z() / maxComponent;
    }

    private UnshadedVertexConsumer(VertexConsumer delegate, float normalX, float normalY, float normalZ) {
        this.delegate = delegate;
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
    }

    public static VertexConsumer wrap(VertexConsumer consumer) {
        // An already wrapped consumer is returned as is, keeping its own normal rather than
        // stacking wrappers.
        if (consumer instanceof UnshadedVertexConsumer) {
            return consumer;
        }
        return new UnshadedVertexConsumer(consumer);
    }

    /**
     * Ignores the lights and always builds a new wrapper, even around an existing one.
     */
    public static VertexConsumer wrapFixedNormal(VertexConsumer consumer) {
        return new UnshadedVertexConsumer(consumer, FALLBACK_NORMAL_X, FALLBACK_NORMAL_Y, FALLBACK_NORMAL_Z);
    }

    public VertexConsumer getDelegate() {
        return delegate;
    }

    public Matrix3f createNormalMatrix() {
        // Identity matrix with only the m10, m11 and m12 entries overwritten by the stored normal;
        // a new instance each call.
        return new Matrix3f().m10(normalX).m11(normalY).m12(normalZ);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        // Returning this rather than the delegate keeps chained calls, including setNormal, going
        // through the wrapper.
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        // The given normal is ignored so every vertex is lit the same way
        delegate.setNormal(normalX, normalY, normalZ);
        return this;
    }
}
