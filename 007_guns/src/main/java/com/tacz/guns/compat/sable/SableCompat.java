/*
 * Routes gun code through Sable sub-level transforms when the sable mod is loaded and the
 * SABLE_COMPAT ammo setting is on. Otherwise the coordinate helpers return plain world values: the
 * input position, or the face's axis normal. The optional hooks return null in that case, so
 * callers skip the special handling. Client-only work goes to SableClientCompat and the rest to
 * SableCompatImpl. The nested records and interfaces carry poses, bullet-hole attachments and
 * explosion sampling between these layers.
 */
package com.tacz.guns.compat.sable;

import com.tacz.guns.config.common.AmmoConfig;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Matrix4fc;
import org.joml.Quaternionf;

public final class SableCompat {
    private SableCompat() {}

    public static boolean isEnabled() {
        return isLoaded() && AmmoConfig.SABLE_COMPAT.get();
    }

    private static boolean isLoaded() {
        // The null check on ModList.get() makes this return false, rather than fail, when no mod
        // list is available.
        return ModList.get() != null && ModList.get().isLoaded("sable");
    }

    @Nullable
    public static BlockRenderPose blockRenderPose(BlockEntity blockEntity, float partialTick) {
        Level level = blockEntity.getLevel();
        // Needs Sable loaded and a client-side level, but not the config switch, unlike the other
        // hooks.
        return level != null && level.isClientSide() && isLoaded()
                ? SableClientCompat.blockRenderPose(blockEntity, partialTick)
                : null;
    }

    public static BlockHitResult clip(Level level, ClipContext context) {
        // Unlike the neighbouring helpers, this calls SableCompatImpl without an isEnabled guard.
        return SableCompatImpl.clip(level, context);
    }

    public static Vec3 toWorldPosition(Level level, Vec3 position) {
        return isEnabled() ? SableCompatImpl.toWorldPosition(level, position) : position;
    }

    public static Vec3 toLocalPosition(Level level, BlockPos blockPos, Vec3 position) {
        return isEnabled() ? SableCompatImpl.toLocalPosition(level, blockPos, position) : position;
    }

    public static Vec3 worldNormal(Level level, BlockPos blockPos, Direction direction) {
        // The fallback turns the face's integer normal into a vector; for example, UP gives (0, 1,
        // 0).
        return isEnabled() ? SableCompatImpl.worldNormal(level, blockPos, direction) : Vec3.atLowerCornerOf(direction.getNormal());
    }

    @Nullable
    public static BulletHoleAttachment attachBulletHole(Level level, BlockPos pos, Vec3 position) {
        // Also requires a client-side level, because the attachment is built from a client
        // sub-level.
        return isEnabled() && level.isClientSide() ? SableClientCompat.attachBulletHole(level, pos, position) : null;
    }

    @Nullable
    public static ExplosionTrace explosionTrace(Level level, Vec3 position, ExplosionDamageCalculator calculator,
                                                boolean knockback) {
        return isEnabled() ? SableCompatImpl.explosionTrace(level, position, calculator, knockback) : null;
    }

    /**
     * origin is the block's transformed lower corner, center its transformed centre, and
     * rotationAndScale the orientation and scale without translation.
     */
    public record BlockRenderPose(Vec3 origin, Vec3 center, Matrix4fc rotationAndScale) {
    }

    /**
     * localPosition stays fixed, while worldPosition and renderPose follow the sub-level's current
     * pose; isRemoved reports whether that sub-level is gone.
     */
    public interface BulletHoleAttachment {
        Vec3 localPosition();

        Vec3 worldPosition();

        BulletHolePose renderPose(Direction direction, float partialTick);

        boolean isRemoved();
    }

    public record BulletHolePose(Vec3 position, Quaternionf rotation) {
    }

    public interface ExplosionTrace {
        float sample(Explosion explosion, Vec3 position, float strength, Set<BlockPos> blocks);
    }
}
