// Stand-in for Minecraft's Shapes: box shapes and their union.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape create(net.minecraft.world.phys.AABB box) {
        return box(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Nothing checks that each min is at most its max, whereas Minecraft's Shapes.box throws
        // IllegalArgumentException for such a box.
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.boxes());
        for (VoxelShape other : others) {
            boxes.addAll(other.boxes());
        }
        // Boxes are only concatenated, with overlaps and duplicates kept, where Minecraft's
        // Shapes.or merges the shapes into one.
        return new VoxelShape(List.copyOf(boxes));
    }

    /**
     * How far a box can move along one axis before it touches one of the shapes (all in world
     * units): the movement, shortened to the nearest face in its way.
     */
    public static double collide(net.minecraft.core.Direction.Axis axis, AABB box, Iterable<VoxelShape> shapes, double movement) {
        for (VoxelShape shape : shapes) {
            for (AABB other : shape.boxes()) {
                if (Math.abs(movement) < 1.0E-7) {
                    return 0;
                }
                movement = clip(axis, box, other, movement);
            }
        }
        return movement;
    }

    private static double clip(net.minecraft.core.Direction.Axis axis, AABB box, AABB other, double movement) {
        // The other two axes must overlap for the boxes to meet.
        boolean overlapX = axis == net.minecraft.core.Direction.Axis.X || box.maxX() > other.minX() && box.minX() < other.maxX();
        boolean overlapY = axis == net.minecraft.core.Direction.Axis.Y || box.maxY() > other.minY() && box.minY() < other.maxY();
        boolean overlapZ = axis == net.minecraft.core.Direction.Axis.Z || box.maxZ() > other.minZ() && box.minZ() < other.maxZ();
        if (!overlapX || !overlapY || !overlapZ) {
            return movement;
        }
        double min = axis.choose(box.minX(), box.minY(), box.minZ());
        double max = axis.choose(box.maxX(), box.maxY(), box.maxZ());
        double otherMin = axis.choose(other.minX(), other.minY(), other.minZ());
        double otherMax = axis.choose(other.maxX(), other.maxY(), other.maxZ());
        if (movement > 0 && max <= otherMin + 1.0E-7) {
            return Math.min(movement, otherMin - max);
        }
        if (movement < 0 && min >= otherMax - 1.0E-7) {
            return Math.max(movement, otherMax - min);
        }
        return movement;
    }
}
