package com.tacz.guns.client.model.papi;

/**
 * Discrete per-tick flight of a bullet with the given speed, gravity and
 * friction: position advances first, then speed sheds drag and the fall
 * speed accelerates. Stops when the speed drops to 0.0001 or the lifetime
 * runs out.
 */
public final class ImpactPreview {
    private ImpactPreview() {
    }

    /**
     * Total drop divided by {@code length} at the point where the traveled
     * distance reaches {@code length}, interpolated within the tick;
     * {@link Double#NaN} when the bullet doesn't get that far. At most 600
     * ticks are simulated.
     */
    public static double slope(double length, double speed, double gravity, double friction, int lifetime) {
        // The negated form also rejects NaN inputs, since every comparison with NaN is false.
        if (!(length > 0 && speed > 0 && gravity >= 0 && friction >= 0 && friction <= 1
                && Double.isFinite(length) && Double.isFinite(speed) && Double.isFinite(gravity))) {
            return Double.NaN;
        }
        double remaining = length;
        double y = 0;
        double velocity = speed;
        double acceleration = 0;
        // A lifetime of zero or less runs no ticks and returns NaN.
        for (int age = 0; age < Math.min(600, lifetime) && velocity > 0.0001; age++) {
            if (remaining <= velocity) {
                // Interpolates this tick's drop step. With remaining 2, velocity 4 and
                // acceleration 0.5, y grows by 0.25.
                return (y + acceleration * remaining / velocity) / length;
            }
            remaining -= velocity;
            // The drop uses the previous tick's fall speed, so the first tick adds no drop.
            y += acceleration;
            velocity *= 1.0 - friction;
            acceleration = acceleration * (1.0 - friction) + gravity;
        }
        return Double.NaN;
    }
}
