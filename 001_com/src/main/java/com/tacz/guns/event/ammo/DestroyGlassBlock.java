/*
 * Handles a bullet hitting a block. The block is broken only when the glass-destroy option is on,
 * its destroy speed is between zero and the configured hardness threshold, and the block config
 * allows it. The break drops nothing and is credited to the bullet's owner.
 */
package com.tacz.guns.event.ammo;

import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.config.util.AmmoBlockConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 子弹击中方块时，根据硬度阈值破坏方块（玻璃等）
 */
public class DestroyGlassBlock {
    public static void onAmmoHitBlock(AmmoHitBlockEvent event) {
        if (!AmmoConfig.DESTROY_GLASS.get()) {
            return;
        }
        Level world = event.getLevel();
        BlockState state = event.getState();
        BlockPos pos = event.getHitResult().getBlockPos();
        float hardness = state.getDestroySpeed(world, pos);
        // A negative destroy speed marks an unbreakable block, so such blocks are skipped along
        // with anything harder than the threshold.
        if (hardness < 0 || hardness > AmmoConfig.DESTROY_BLOCK_HARDNESS_THRESHOLD.get()) {
            return;
        }
        EntityKineticBullet ammo = event.getAmmo();
        if (AmmoBlockConfigRead.canDestroy(state)) {
            world.destroyBlock(pos, false, ammo.getOwner());
        }
    }
}
