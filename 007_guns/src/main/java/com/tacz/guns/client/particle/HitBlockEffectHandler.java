/*
 * Client-side effects when a bullet hits a block: particles, a throttled step sound and an
 * optional bullet-hole particle. Hits on the mod's target block are ignored, as are hits whose
 * point is not within 0.1 of the block's collision bounds, e.g. after the block became air.
 * Surface particles and sound use the position converted through SableCompat to world space, while
 * the bullet hole gets the raw hit position. The sound plays only within 64 blocks of the local
 * player, and at most once per sound event per game tick, using a static map keyed by SoundEvent.
 */
package com.tacz.guns.client.particle;

import com.tacz.guns.compat.sable.SableCompat;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.particles.BulletHoleOption;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HitBlockEffectHandler {
    private static final int MAX_SAME_STEP_SOUND_PER_TICK = 1;
    private static final double MAX_HIT_STEP_SOUND_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * Entries are replaced, never removed, so the map keeps one entry for each distinct step sound
     * ever played.
     */
    private static final Map<SoundEvent, SoundLimit> STEP_SOUND_LIMITS = new HashMap<>();

    private HitBlockEffectHandler() {

    }

    public static void handle(ClientLevel level, Vec3 hitPos, Direction direction, BlockPos blockPos, String ammoId, String gunId, String gunDisplayId, boolean incendiary) {
        BlockState state = level.getBlockState(blockPos);
        if (state.is((Block) ModBlocks.TARGET.get())) {
            return;
        }
        // Checked before any effect, so a hit on a block that no longer has collision at that
        // point produces nothing.
        if (shouldRemove(level, blockPos, hitPos)) {
            return;
        }
        Vec3 worldHitPos = SableCompat.toWorldPosition(level, hitPos);
        HitSurfaceParticleSpawner.spawn(level, worldHitPos, direction, blockPos, ammoId, gunId, gunDisplayId, incendiary);
        playHitBlockStepSound(level, state, worldHitPos.x, worldHitPos.y, worldHitPos.z);
        if (BulletHoleParticle.isBulletHoleEnabled(ammoId, gunId, gunDisplayId)) {
            // Uses the original hitPos, not the converted world position.
            level.addParticle(new BulletHoleOption(direction, blockPos, ammoId, gunId, gunDisplayId, incendiary), true, hitPos.x, hitPos.y, hitPos.z, 0, 0, 0);
        }
    }

    private static void playHitBlockStepSound(ClientLevel level, BlockState state, double x, double y, double z) {
        if (!canHearHitBlockStepSound(x, y, z)) {
            return;
        }
        SoundType soundType = state.getSoundType();
        SoundEvent stepSound = soundType.getStepSound();
        if (!canPlayStepSound(level, stepSound)) {
            return;
        }
        // Volume is 60% of the block's; pitch is the block's pitch times a random factor in [0.9,
        // 1.1).
        float volume = soundType.getVolume() * 0.6F;
        float pitch = soundType.getPitch() * (0.9F + level.random.nextFloat() * 0.2F);
        level.playLocalSound(x, y, z, stepSound, SoundSource.BLOCKS, volume, pitch, false);
    }

    private static boolean canHearHitBlockStepSound(double x, double y, double z) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }
        // Comparing squared distance avoids a square root; 64 blocks squared is 4096.
        return minecraft.player.distanceToSqr(x, y, z) <= MAX_HIT_STEP_SOUND_DISTANCE_SQR;
    }

    // 同一 tick 内同一种脚步声最多播放 MAX_SAME_STEP_SOUND_PER_TICK 次
    private static boolean canPlayStepSound(ClientLevel level, SoundEvent sound) {
        // The first call in a new tick replaces the entry with count 1 and allows the sound; with
        // the limit at 1, later calls in that tick are refused.
        long gameTime = level.getGameTime();
        SoundLimit limit = STEP_SOUND_LIMITS.get(sound);
        if (limit == null || limit.gameTime != gameTime) {
            STEP_SOUND_LIMITS.put(sound, new SoundLimit(gameTime, 1));
            return true;
        }
        if (limit.count >= MAX_SAME_STEP_SOUND_PER_TICK) {
            return false;
        }
        limit.count++;
        return true;
    }

    private static boolean shouldRemove(ClientLevel level, BlockPos blockPos, Vec3 hitPos){
        final BlockState blockState = level.getBlockState(blockPos);
        if(blockState.isAir()) return true;
        // Only the overall bounds of the collision shape are used, so for shapes like stairs the
        // whole enclosing box counts.
        VoxelShape baseShape = blockState.getCollisionShape(level,blockPos);
        if(baseShape.isEmpty()) return true;
        AABB baseBlockBoundingBox = baseShape.bounds();
        AABB blockBoundingBox = baseBlockBoundingBox.move(blockPos);
        Vec3 localHitPos = SableCompat.toLocalPosition(level,blockPos,hitPos);
        // The hit counts as inside if a 0.2-wide cube centred on it touches the box; a hit 0.05
        // above a full block's top still passes.
        boolean isInBlock = blockBoundingBox.intersects(localHitPos.x - 0.1,localHitPos.y - 0.1,localHitPos.z - 0.1,localHitPos.x + 0.1,localHitPos.y + 0.1,localHitPos.z + 0.1);
        return !isInBlock;

    }

    /**
     * Per-sound record of the tick last played in and how many plays that tick has had; only count
     * changes after creation.
     */
    private static class SoundLimit {
        private final long gameTime;
        private int count;

        private SoundLimit(long gameTime, int count) {
            this.gameTime = gameTime;
            this.count = count;
        }
    }
}
