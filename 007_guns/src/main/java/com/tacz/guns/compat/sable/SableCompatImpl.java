/*
 * Maps raycast hits, positions, face normals and explosion rays between world space and Sable
 * sub-levels, whose blocks are stored in their own grid and placed in the world by a logical pose.
 * The point and normal helpers look up the sub-level containing a block position and, if there is
 * one, map the value through its pose; otherwise they return it unchanged. explosionTrace builds
 * one sampler per explosion. Its cell cache and pushed-block set persist across every sample call
 * made on that instance.
 */
package com.tacz.guns.compat.sable;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Sable 实现：子关卡感知的射线裁剪、坐标/法线变换与爆炸采样。
 */
final class SableCompatImpl {

    private SableCompatImpl() {
    }

    // ---------- 世界坐标 clip 视图 ----------

    static BlockHitResult clip(Level level, ClipContext context) {
        BlockHitResult original = level.clip(context);
        // A miss has no block behind it, so there is nothing to map.
        if (original.getType() == HitResult.Type.MISS) {
            return original;
        }
        SubLevel containingSubLevel = Sable.HELPER.getContaining(level, original.getBlockPos());
        if (containingSubLevel == null) {
            return original;
        }
        // Only the hit location is moved into world space; block position, face and inside flag
        // stay as the sub-level grid reports them.
        return toWorldHit(original, containingSubLevel.logicalPose());
    }

    /**
     * The caller supplies the pose, which lets a hit be mapped without another sub-level lookup.
     */
    static BlockHitResult toWorldHit(BlockHitResult original, Pose3dc pose) {
        Vec3 location = pose.transformPosition(original.getLocation());
        return new BlockHitResult(location, original.getDirection(), original.getBlockPos(),
                original.isInside());
    }

    // ---------- 位姿/方块变换 ----------

    static Vec3 toWorldPosition(Level level, Vec3 position) {
        return Sable.HELPER.projectOutOfSubLevel(level, position);
    }

    static Vec3 toLocalPosition(Level level, BlockPos worldBlockPos, Vec3 position) {
        SubLevel containingSubLevel = Sable.HELPER.getContaining(level, worldBlockPos);
        // A point already inside the same sub-level counts as local and is returned as is. The
        // inverse pose is applied only to a world-space point paired with a sub-level block.
        if (containingSubLevel == null || Sable.HELPER.getContaining(level, position) == containingSubLevel) {
            return position;
        }
        return containingSubLevel.logicalPose().transformPositionInverse(position);
    }

    static Vec3 worldNormal(Level level, BlockPos worldBlockPos, Direction face) {
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
        SubLevel containingSubLevel = Sable.HELPER.getContaining(level, worldBlockPos);
        if (containingSubLevel == null) {
            return normal;
        }
        // A normal is a direction, so only the orientation is applied and never the translation.
        // With no rotation, UP stays (0, 1, 0).
        Vector3d rotated = containingSubLevel.logicalPose().orientation()
                .transform(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    // ---------- 每次爆炸的采样 ----------

    static SableCompat.ExplosionTrace explosionTrace(Level level, Vec3 worldCenter,
            ExplosionDamageCalculator calculator, boolean pushSubLevels) {
        return new SubLevelExplosionTrace(level, worldCenter, calculator, pushSubLevels);
    }

    /**
     * Feeds explosion rays through sub-level blocks. The caller samples points along each ray, and
     * every call returns the remaining strength.
     */
    private static final class SubLevelExplosionTrace implements SableCompat.ExplosionTrace {
        private final Level level;
        private final Vec3 worldCenter;
        private final ExplosionDamageCalculator calculator;
        private final boolean pushSubLevels;
        /** 按格缓存与该格相交的子关卡，避免每次采样都查询空间索引。 */
        private final Map<BlockPos, List<SubLevel>> subLevelCache = new HashMap<>();
        /** 已冲量推走的方块：同一方块可能被多条射线击穿，只推一次。 */
        private final Set<BlockPos> pushedBlocks = new HashSet<>();

        private SubLevelExplosionTrace(Level level, Vec3 worldCenter,
                ExplosionDamageCalculator calculator, boolean pushSubLevels) {
            this.level = level;
            this.worldCenter = worldCenter;
            this.calculator = calculator;
            this.pushSubLevels = pushSubLevels;
        }

        @Override
        public float sample(Explosion explosion, Vec3 worldPoint, float strength, Set<BlockPos> toBlow) {
            // 射线采样点落入子关卡 AABB：把它的方块按位姿逆变换取出来结算——
            // 与世界方块完全对称，穿透的子关卡会消耗射线强度、削弱后续世界方块。
            BlockPos worldCell = BlockPos.containing(worldPoint);
            // The box queried is built from the cell, not the exact point, so every sample in a
            // cell gets the same list and only the first one queries the index.
            for (SubLevel subLevel : this.subLevelCache.computeIfAbsent(worldCell,
                    cell -> this.intersectingSubLevels(worldPoint))) {
                // The cache lives for the whole explosion, so it can still list a sub-level that
                // has since been removed.
                if (subLevel.isRemoved()) {
                    continue;
                }
                Pose3dc pose = subLevel.logicalPose();
                BlockPos localPos = BlockPos.containing(pose.transformPositionInverse(worldPoint));
                // The box test is coarse. The inverse-mapped cell must really belong to this
                // sub-level, or it is skipped.
                if (Sable.HELPER.getContaining(this.level, localPos) != subLevel) {
                    continue;
                }
                BlockState state = this.level.getBlockState(localPos);
                if (state.isAir()) {
                    continue;
                }
                float beforeStrength = strength;
                Optional<Float> resistance = this.calculator.getBlockExplosionResistance(
                        explosion, this.level, localPos, state, this.level.getFluidState(localPos));
                if (resistance.isPresent()) {
                    // Each solid block costs (resistance + 0.3) * 0.3; resistance 6 takes 1.89 off
                    // the ray.
                    strength -= (resistance.get() + 0.3F) * 0.3F;
                }
                if (strength > 0.0F && this.calculator.shouldBlockExplode(
                        explosion, this.level, localPos, state, strength)) {
                    toBlow.add(localPos);
                }
                // A push happens only on the block where this ray's strength falls from above zero
                // to zero or below. Because of short-circuiting, add runs only then, and its false
                // return on a repeat means each block is pushed at most once per explosion.
                if (this.pushSubLevels && beforeStrength > 0.0F && strength <= 0.0F
                        && this.pushedBlocks.add(localPos)) {
                    this.pushBoxAt(subLevel, pose, localPos);
                }
                // Once a sub-level uses up the ray, later sub-levels in the same cell are not
                // sampled.
                if (strength <= 0.0F) {
                    break;
                }
            }
            return strength;
        }

        private List<SubLevel> intersectingSubLevels(Vec3 worldPoint) {
            return StreamSupport.stream(
                            Sable.HELPER.getAllIntersecting(this.level, new BoundingBox3d(BlockPos.containing(worldPoint))).spliterator(),
                            false)
                    .toList();
        }

        /** 爆炸冲量：把被击穿的子关卡方块沿中心→方块方向推一把（世界中心经位姿逆变换进局部刚体）。 */
        private void pushBoxAt(SubLevel subLevel, Pose3dc pose, BlockPos worldPos) {
            // Only server-side sub-levels have a rigid body; on any other side nothing is pushed.
            if (!((Object) subLevel instanceof ServerSubLevel serverSubLevel)) {
                return;
            }
            RigidBodyHandle handle = RigidBodyHandle.of(serverSubLevel);
            if (handle == null || !handle.isValid()) {
                return;
            }
            Vec3 worldBlockCenter = Vec3.atCenterOf(worldPos);
            // Points from the explosion centre, mapped into local space, toward the block centre,
            // at length 5. A centre three blocks straight below gives (0, 5, 0), and a centre at
            // the block centre gives zero.
            Vec3 localContactPoint = worldBlockCenter
                    .subtract(pose.transformPositionInverse(this.worldCenter))
                    .normalize()
                    .scale(5.0);
            handle.applyImpulseAtPoint(worldBlockCenter, localContactPoint);
        }
    }
}
