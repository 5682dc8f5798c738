package com.tacz.guns.client.render.light;

import net.minecraft.world.phys.Vec3;

/**
 * Light spill of a muzzle source: a falloff around the source, stretched towards the bias direction.
 */
record SpillField(Vec3 source, Vec3 bias, double radius) {
    static final double MUZZLE_BIAS = 0.44;
    static final double MAX_RADIUS = 10.0;

    float gain(double x, double y, double z) {
        double dx = x - source.x, dy = y - source.y, dz = z - source.z;
        // d = (distance - bias·offset) / radius. Example: zero bias, radius 4, a point 2 away
        // gives d = 0.5, f = 0.75 and a gain of 0.5625.
        double d = (Math.sqrt(dx * dx + dy * dy + dz * dz) - (bias.x * dx + bias.y * dy + bias.z * dz)) / radius;
        double f = Math.max(0.0, 1.0 - d * d);
        return (float) (f * f);
    }

    /** Bounding sphere of the region where the gain is non-zero. */
    double boundingRadius() { return radius / (1.0 - bias.lengthSqr()); }
    Vec3 boundingCenter() { return source.add(bias.scale(boundingRadius())); }
}
