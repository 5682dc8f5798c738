/*
 * Client-side adapters that map block entities and bullet holes on Sable client sub-levels into
 * world space for rendering. blockRenderPose samples the sub-level's render pose at the partial
 * tick and returns the block's corner, its centre, and a rotation-and-scale matrix.
 * attachBulletHole stores the hit point in the sub-level's local space, so the hole can be placed
 * again each frame as the sub-level moves. Both return null when the block is not inside a live
 * sub-level.
 */
package com.tacz.guns.compat.sable;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3dc;

final class SableClientCompat {
    private SableClientCompat() {}

    @Nullable
    static SableCompat.BlockRenderPose blockRenderPose(BlockEntity blockEntity, float partialTick) {
        ClientSubLevel subLevel = Sable.HELPER.getContainingClient(blockEntity);
        if (subLevel == null || subLevel.isRemoved()) {
            return null;
        }
        Pose3dc pose = subLevel.renderPose(partialTick);
        BlockPos pos = blockEntity.getBlockPos();
        Vector3dc scale = pose.scale();
        return new SableCompat.BlockRenderPose(
                pose.transformPosition(Vec3.atLowerCornerOf(pos)),
                pose.transformPosition(Vec3.atCenterOf(pos)),
                new Matrix4f().rotation(new Quaternionf(pose.orientation())).scale((float) scale.x(), (float) scale.y(), (float) scale.z())
        );
    }

    @Nullable
    static SableCompat.BulletHoleAttachment attachBulletHole(Level level, BlockPos pos, Vec3 position) {
        ClientSubLevel subLevel = Sable.HELPER.getContainingClient(pos);
        if (subLevel == null || subLevel.isRemoved()) {
            return null;
        }
        // Calls SableCompatImpl directly; SableCompat.attachBulletHole has already checked
        // isEnabled and the client side.
        Vec3 localPosition = SableCompatImpl.toLocalPosition(level, pos, position);
        return new Attachment(subLevel, localPosition);
    }

    /**
     * Stores only local coordinates. The world and render positions are recomputed from the
     * sub-level's current pose on every call, so the hole follows the sub-level as it moves.
     */
    private record Attachment(ClientSubLevel subLevel, Vec3 localPosition)
            implements SableCompat.BulletHoleAttachment {
        @Override
        public Vec3 worldPosition() {
            // Uses the logical pose, which takes no partial tick, not the interpolated render
            // pose.
            return subLevel.logicalPose().transformPosition(localPosition);
        }

        @Override
        public SableCompat.BulletHolePose renderPose(Direction direction, float partialTick) {
            Pose3dc pose = subLevel.renderPose(partialTick);
            return new SableCompat.BulletHolePose(
                    pose.transformPosition(localPosition),
                    pose.orientation().get(new Quaternionf()).mul(direction.getRotation())
            );
        }

        @Override
        public boolean isRemoved() {
            return subLevel.isRemoved();
        }
    }
}
