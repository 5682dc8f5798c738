/*
 * Projects a light field onto the faces of nearby opaque blocks as quads shaded at each corner.
 * scatter walks the OFFSETS cells nearest-first around the field's bounding center. It keeps each
 * face that points toward both the source and the camera, opens onto a non-opaque cell, is bright
 * enough and has an unobstructed collider ray from the source, and records it as a Patch. When the
 * ray budget runs out the walk stops and the patches are feathered with Patch.taper. visibleOrigin
 * and airSide move emission points out of blocks, and clip is the ray test WorldFlashFrame also
 * uses.
 */
package com.tacz.guns.client.render.light;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.util.IlluminatedLights;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * 把光源的照度投射到附近实心方块的表面：逐格逐面判定朝向与可见性，
 * 命中处生成按照度渐变的面片。
 */
final class SurfaceProjection {
    /** 枪口火光的射线预算。 */
    static final int MUZZLE_RAYS = 144;
    /** 爆炸的射线预算。 */
    static final int BLAST_RAYS = 384;
    /** 点离开墙面的距离。 */
    private static final double AIR_GAP = 0.1;
    private static final Direction[] FACES = Direction.values();

    private SurfaceProjection() {}

    /** 只与碰撞形状相交，忽略流体。 */
    static BlockHitResult clip(ClientLevel world, Vec3 from, Vec3 to) {
        // Only collision shapes stop the ray, and fluids never do.
        return world.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
    }

    /**
     * 从眼睛到枪口的射线被挡住时，把发射点移到挡住处的墙面外侧。
     */
    static Vec3 visibleOrigin(ClientLevel world, Vec3 eye, Vec3 muzzle) {
        // If something with collision lies between the eye and the muzzle, the origin becomes the
        // hit point lifted AIR_GAP off the struck face, so rays start on the eye's side of that
        // surface.
        BlockHitResult hit = clip(world, eye, muzzle);
        return hit.getType() == HitResult.Type.MISS
                ? muzzle
                : hit.getLocation().relative(hit.getDirection(), AIR_GAP);
    }

    /**
     * 把落在实心方块内的点挪到最近的透风面外，找不到则返回 null；
     * 在空气中时，把过于贴近实心邻面的点推开到 AIR_GAP 的距离。
     */
    @Nullable
    static Vec3 airSide(ClientLevel world, Vec3 center) {
        BlockPos cell = BlockPos.containing(center);
        // Inside an opaque cell, only faces within 0.2 of the point that open onto a cell with an
        // empty collision shape qualify. The closest one wins, and on equal distances a later face
        // in FACES replaces an earlier one because of <=.
        if (world.getBlockState(cell).isSolidRender()) {
            Direction side = null;
            double nearest = 0.2;
            for (Direction face : FACES) {
                BlockPos outside = cell.relative(face);
                double distance = Math.abs(center.get(face.getAxis()) - plane(cell, face));
                if (distance <= nearest && world.getBlockState(outside).getCollisionShape(world, outside).isEmpty()) {
                    nearest = distance;
                    side = face;
                }
            }
            // The point moves through the chosen face to AIR_GAP beyond it; e.g. x = 5.15 in cell
            // 5 picks WEST at distance 0.15 and moves 0.25 to x = 4.9.
            return side == null ? null : center.relative(side, nearest + AIR_GAP);
        }
        // In air, each opaque neighbour closer than AIR_GAP pushes the point back to exactly
        // AIR_GAP from it; e.g. y = 64.04 above an opaque block is raised by 0.06 to 64.1.
        for (Direction face : FACES) {
            double distance = Math.abs(center.get(face.getAxis()) - plane(cell, face));
            if (distance < AIR_GAP && world.getBlockState(cell.relative(face)).isSolidRender()) {
                center = center.relative(face.getOpposite(), AIR_GAP - distance);
            }
        }
        return center;
    }

    private static final record Offset(int x, int y, int z, int distanceSq) {}

    /** 候选格偏移，按到中心的距离平方由近到远排序。 */
    private static final Offset[] OFFSETS = offsets();

    private static Offset[] offsets() {
        // ceil(10 + sqrt(3)) is 12, so the table holds every integer offset within radius 12, and
        // a limit in scatter above 144 is capped by the table's end.
        int n = (int) Math.ceil(10.0 + Math.sqrt(3.0));

        final var values = new java.util.ArrayList<Offset>();
        for (int x = -n; x <= n; x++) {
            for (int y = -n; y <= n; y++) {
                for (int z = -n; z <= n; z++) {
                    int distanceSq = x * x + y * y + z * z;
                    if (distanceSq <= n * n) {
                        values.add(new Offset(x, y, z, distanceSq));
                    }
                }
            }
        }
        values.sort(Comparator.comparingInt(Offset::distanceSq));
        return values.toArray(Offset[]::new);
    }

    /**
     * 由近到远检查实心方块的各面：光源和相机都须在面的正面一侧，面外须不是实心方块，
     * 且光源到面的射线不被遮挡。射线预算用尽时停止，并在截断半径处羽化。
     */
    static List<Patch> scatter(ClientLevel world, SpillField field, Vec3 camera, int rayBudget) {
        Vec3 source = field.source();
        final Vec3 center = field.boundingCenter();
        final BlockPos base = BlockPos.containing(center);
        // The sqrt(3) margin, one cell diagonal, is added before squaring and compared with
        // offsets from base, so cells somewhat past boundingRadius are still examined.
        final double limit = Math.pow(field.boundingRadius() + Math.sqrt(3.0), 2);
        final BlockPos.MutableBlockPos tile = new BlockPos.MutableBlockPos();
        final BlockPos.MutableBlockPos air = new BlockPos.MutableBlockPos();
        final var result = new java.util.ArrayList<Patch>();

        int rays = 0;
        // Stays -1 unless the budget runs out; then it holds the squared offset of the cell being
        // visited, which sets the feather radius.
        int cutoffSq = -1;

        outer:
        for (Offset offset : OFFSETS) {
            // Offsets are sorted, so the first one beyond limit ends the walk.
            if (offset.distanceSq > limit) {
                break;
            }
            tile.set(base.getX() + offset.x, base.getY() + offset.y, base.getZ() + offset.z);
            BlockState state = world.getBlockState(tile);
            if (!state.isSolidRender() || state.getRenderShape() != RenderShape.MODEL) {
                continue;
            }
            for (Direction face : FACES) {
                Direction.Axis axis = face.getAxis();
                int sign = sign(face);
                int plane = plane(tile, face);
                // Source and camera must both lie strictly on the outward side; e.g. for the EAST
                // face of block x = 5, plane is 6 and sign 1, so both need x > 6.
                if ((source.get(axis) - plane) * sign <= 0 || (camera.get(axis) - plane) * sign <= 0) {
                    continue;
                }
                air.setWithOffset(tile, face);
                if (world.getBlockState(air).isSolidRender()) {
                    continue;
                }
                Vec3 target = Vec3.atCenterOf(tile).relative(face, 0.5);
                if (field.gain(target.x, target.y, target.z) < 0.006F) {
                    continue;
                }
                // rays is compared before incrementing, so at most rayBudget clips run; the next
                // candidate records cutoffSq and abandons the whole walk, including this cell's
                // remaining faces.
                if (rays++ == rayBudget) {
                    cutoffSq = offset.distanceSq;
                    break outer;
                }
                // The ray ends 0.012 past the face in the open cell, so it does not stop on the
                // target block; a MISS means nothing with collision lies in between. The ambient
                // factor below runs from 1.0 at brightness 0 to 0.35 at 15.
                if (clip(world, source, target.relative(face, 0.012)).getType() == HitResult.Type.MISS) {
                    // 面外越亮，投射的光越弱
                    float ambient = 1.0F - 0.65F * world.getMaxLocalRawBrightness(air) / 15.0F;

                    // u and v are the face's lower corner in its plane; the four gains are sampled
                    // at its corners in the order bl, br, tr, tl that Patch.draw expects.
                    int u = u(tile, axis);
                    int v = v(tile, axis);
                    result.add(new Patch(face, plane, u, v,
                            gain(field, axis, plane, u, v) * ambient,
                            gain(field, axis, plane, u + 1, v) * ambient,
                            gain(field, axis, plane, u + 1, v + 1) * ambient,
                            gain(field, axis, plane, u, v + 1) * ambient));
                }
            }
        }

        if (cutoffSq >= 0) {
            // 预算用尽：在截断半径内侧羽化，避免硬边
            Vec3 gridCenter = Vec3.atCenterOf(base);
            // Outer is the cutoff distance minus half a cell diagonal, inner 0.85 less, both
            // floored at 0; e.g. cutoffSq 49 gives about 6.134 and 5.284, measured from the center
            // of base.
            double outer = Math.max(0D, Math.sqrt(cutoffSq) - 0.5 * Math.sqrt(3.0));
            double inner = Math.max(0D, outer - 0.85);
            result.replaceAll(patch -> patch.taper(gridCenter, inner * inner, outer * outer));
        }

        return List.copyOf(result);
    }

    private static float gain(SpillField field, Direction.Axis axis, int plane, int u, int v) {
        return switch (axis) {
            case X -> field.gain(plane, u, v);
            case Y -> field.gain(u, plane, v);
            case Z -> field.gain(u, v, plane);
        };
    }

    private static int sign(Direction face) {
        // Exactly one step is nonzero, giving +1 for EAST, UP and SOUTH and -1 otherwise.
        return face.getStepX() + face.getStepY() + face.getStepZ();
    }

    private static int plane(BlockPos tile, Direction face) {
        // The integer coordinate of the face plane: the block coordinate, plus 1 for a positive
        // face.
        return tile.get(face.getAxis()) + (sign(face) > 0 ? 1 : 0);
    }

    /** 面内坐标：X 轴面取 y，否则取 x。 */
    private static int u(BlockPos tile, Direction.Axis axis) {
        return axis == Direction.Axis.X ? tile.getY() : tile.getX();
    }

    /** 面内坐标：Z 轴面取 y，否则取 z。 */
    private static int v(BlockPos tile, Direction.Axis axis) {
        return axis == Direction.Axis.Z ? tile.getY() : tile.getZ();
    }

    /** 一个方块面上的光斑，四个角各有照度。u/v 是面内的绝对坐标 */
    record Patch(Direction face, int plane, int u, int v, float bl, float br, float tr, float tl) {
        /** 角点越靠近外半径越暗；整个面都在内半径以内时原样返回 */
        Patch taper(Vec3 center, double innerSq, double outerSq) {
            Direction.Axis axis = face.getAxis();
            // Offsets of the lower corner from center; the max below takes the farther corner on
            // each in-plane axis, so the test uses the face's farthest corner.
            double n = plane - center.get(axis);
            double x = u - (axis == Direction.Axis.X ? center.y : center.x);
            double y = v - (axis == Direction.Axis.Z ? center.y : center.z);
            if (n * n + Math.max(x * x, (x + 1) * (x + 1)) + Math.max(y * y, (y + 1) * (y + 1)) <= innerSq) {
                return this;
            }
            return new Patch(face, plane, u, v,
                    bl * edge(n, x, y, innerSq, outerSq),
                    br * edge(n, x + 1, y, innerSq, outerSq),
                    tr * edge(n, x + 1, y + 1, innerSq, outerSq),
                    tl * edge(n, x, y + 1, innerSq, outerSq));
        }

        private static float edge(double n, double u, double v, double inner, double outer) {
            // The radii are squared, so gain falls linearly in squared distance from 1 at innerSq
            // to 0 at outerSq; e.g. with 27.92 and 37.63, a corner at 32.8 keeps about 0.5. The
            // 0.01 floor avoids dividing by zero when both radii are 0.
            return (float) Math.clamp((outer - (n * n + u * u + v * v)) / Math.max(0.01, outer - inner), 0.0, 1.0);
        }

        /** 以相机为原点绘制四边形；全暗或背对相机的面不画 */
        void draw(PoseStack.Pose pose, VertexConsumer out, Vec3 camera, int rgb, float strength, double depthBias) {
            if (bl + br + tr + tl <= 0f) {
                return;
            }
            Direction.Axis axis = face.getAxis();
            double n = plane - camera.get(axis);
            // n times the sign is negative only when the camera is strictly in front of the face,
            // the same test scatter applies.
            if (n * sign(face) >= 0) {
                return;
            }
            // Moves the quad along the outward normal by depthBias, toward the camera and off the
            // block surface.
            n += sign(face) * depthBias;
            double x = u - (axis == Direction.Axis.X ? camera.y : camera.x);
            double y = v - (axis == Direction.Axis.Z ? camera.y : camera.z);
            // 按面的朝向选择顶点环绕顺序
            boolean flip = (axis == Direction.Axis.Y) == (sign(face) > 0);

            vertex(pose, out, n, x, y, bl * strength, rgb);
            if (flip) {
                vertex(pose, out, n, x, y + 1, tl * strength, rgb);
            } else {
                vertex(pose, out, n, x + 1, y, br * strength, rgb);
            }
            vertex(pose, out, n, x + 1, y + 1, tr * strength, rgb);
            if (flip) {
                vertex(pose, out, n, x + 1, y, br * strength, rgb);
            } else {
                vertex(pose, out, n, x, y + 1, tl * strength, rgb);
            }
        }

        private void vertex(PoseStack.Pose pose, VertexConsumer out, double n, double u, double v, float gain, int rgb) {
            Direction.Axis axis = face.getAxis();
            double ax = axis == Direction.Axis.X ? n : u;
            double ay = axis == Direction.Axis.Y ? n : axis == Direction.Axis.X ? u : v;
            double az = axis == Direction.Axis.Z ? n : v;

            // Each rgb channel is scaled by the corner gain and rounded; alpha is opaque, light is
            // full bright and the UV is a fixed point.
            out.addVertex(pose.pose(), (float) ax, (float) ay, (float) az)
                    .setColor(Math.round(((rgb >> 16) & 0xFF) * gain),
                            Math.round(((rgb >> 8) & 0xFF) * gain),
                            Math.round((rgb & 0xFF) * gain),
                            255)
                    .setUv(0.5F, 0.5F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(IlluminatedLights.FULL_BRIGHT)
                    .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }
}
