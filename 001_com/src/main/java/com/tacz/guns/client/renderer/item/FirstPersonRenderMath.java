/*
 * Rescales view-space x and y by the ratio of the two half-angle tangents so a point drawn under
 * the item FOV matches the world FOV; z is kept.
 */
package com.tacz.guns.client.renderer.item;

import org.joml.Vector3f;

public final class FirstPersonRenderMath {
    private FirstPersonRenderMath() {
    }

    public static double lateralFovScale(double itemFov, double worldFov) {
        double itemTan = Math.tan(Math.toRadians(itemFov) / 2.0);
        // Equal FOVs give 1; a near-zero item tangent also returns 1 instead of dividing by it.
        return itemTan <= 1.0E-6 ? 1.0 : Math.tan(Math.toRadians(worldFov) / 2.0) / itemTan;
    }

    public static Vector3f muzzleOffset(float viewX, float viewY, float viewZ,
                                        double itemFov, double worldFov, Vector3f destination) {
        double lateral = lateralFovScale(itemFov, worldFov);
        return destination.set((float) (viewX * lateral), (float) (viewY * lateral), viewZ);
    }
}
