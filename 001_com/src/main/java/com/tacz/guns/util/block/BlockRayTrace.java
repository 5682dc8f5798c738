package com.tacz.guns.util.block;

import com.tacz.guns.config.util.AmmoBlockConfigRead;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The block ray trace of bullets: as the level's clip, but blocks that bullets pass through
 * (AmmoConfig PassThroughBlocks) don't stop the ray.
 */
public final class BlockRayTrace {
    private BlockRayTrace() {
    }

    public static BlockHitResult rayTraceBlocks(Level level, ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 step = to.subtract(from).normalize().scale(1.0E-4);
        while (true) {
            BlockHitResult hit = level.clip(new ClipContext(from, to, context.block(), context.fluid(), (net.minecraft.world.entity.Entity) null));
            BlockPos pos = hit.getBlockPos();
            if (hit.getType() == HitResult.Type.MISS || !AmmoBlockConfigRead.canPassThrough(level.getBlockState(pos))) {
                return hit;
            }
            // The ray goes on from where it leaves the passed block's cell.
            AABB cell = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            Vec3 exit = cell.clip(to, hit.getLocation()).orElse(to);
            if (exit.distanceToSqr(to) < 1.0E-8) {
                return BlockHitResult.miss(to, hit.getDirection(), BlockPos.containing(to));
            }
            from = exit.add(step);
        }
    }
}
