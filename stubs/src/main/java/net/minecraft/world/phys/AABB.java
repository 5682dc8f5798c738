// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    /** Where the segment from..to first enters the box, if it does. */
    public java.util.Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A segment that starts inside the box gives its start point here, whereas Minecraft's
        // clip tests only the faces the segment enters and so finds no hit.
        double[] t = {0.0, 1.0};
        double[][] axes = {{from.x, to.x, minX, maxX}, {from.y, to.y, minY, maxY}, {from.z, to.z, minZ, maxZ}};
        for (double[] a : axes) {
            double d = a[1] - a[0];
            if (d == 0) {
                if (a[0] < a[2] || a[0] > a[3]) return java.util.Optional.empty();
                continue;
            }
            double t1 = (a[2] - a[0]) / d, t2 = (a[3] - a[0]) / d;
            t[0] = Math.max(t[0], Math.min(t1, t2));
            t[1] = Math.min(t[1], Math.max(t1, t2));
        }
        return t[0] > t[1] ? java.util.Optional.empty()
                : java.util.Optional.of(new Vec3(from.x + (to.x - from.x) * t[0], from.y + (to.y - from.y) * t[0], from.z + (to.z - from.z) * t[0]));
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    /** The box stretched along a movement, on the side it moves to. */
    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
                dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }
}
