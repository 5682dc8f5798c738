package com.tacz.guns.util.block;

import com.tacz.guns.compat.sable.BulletRayTraceContext;
import com.tacz.guns.config.util.AmmoBlockConfigRead;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The block ray trace of bullets: the level's clip, while the blocks that bullets pass through
 * (AmmoConfig PassThroughBlocks) are the trace's filter, so ClipContextMixin leaves them out.
 */
public final class BlockRayTrace {
    private BlockRayTrace() {
    }

    public static BlockHitResult rayTraceBlocks(Level level, ClipContext context) {
        return BulletRayTraceContext.trace(AmmoBlockConfigRead::canPassThrough, () -> level.clip(context));
    }
}
