/*
 * Temporarily brightens entity and block-entity render states for one world render. submitWorld
 * gets a frame from SurfaceLights.prepare and binds it to ACTIVE while the original render runs,
 * so current() can reach it. It undoes every light change in a finally block. light, rackSlotLight
 * and reflectedColor share the facing and visible tests and draw on ray budgets that last the
 * whole frame, so earlier callers in a frame get rays first.
 */
package com.tacz.guns.client.render.light;

import com.tacz.guns.client.renderer.block.DisplayRackRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 一次世界渲染中的火光照明上下文：渲染前临时改写实体和方块实体渲染状态的光照，
 * 渲染后还原。当前上下文经 {@link ScopedValue} 传递。
 */
public final class WorldFlashFrame {

    private static final ScopedValue<WorldFlashFrame> ACTIVE = ScopedValue.newInstance();

    public static @Nullable WorldFlashFrame current() {
        return ACTIVE.isBound() ? ACTIVE.get() : null;
    }

    record Source(SpillField field, float strength, int rgb) {}

    final ClientLevel level;
    final List<Source> sources;
    final List<SurfaceLights.Draw> draws;

    /** 本帧剩余的射线预算 */
    private int objectRays = 96;
    private int rackRays = 96;

    /** 本帧还能接受照明的展示架数量 */
    private int racks = 16;

    WorldFlashFrame(ClientLevel level, List<Source> sources, List<SurfaceLights.Draw> draws) {
        this.level = level;
        this.sources = sources;
        this.draws = draws;
    }

    /** 包裹世界渲染：没有光源且没有外层上下文时直接渲染 */
    public static void submitWorld(LevelRenderState state, Runnable original) {
        WorldFlashFrame frame = SurfaceLights.prepare(state.cameraRenderState.pos);
        // With neither a new frame nor an outer one bound, nothing needs binding.
        if (frame == null && !ACTIVE.isBound()) {
            original.run();
            return;
        }

        // When frame is null but an outer frame is bound, this binds null, so current() inside
        // returns null instead of the outer frame.
        ScopedValue.where(ACTIVE, frame).run(() -> {
            if (frame == null) {
                original.run();
                return;
            }

            List<Runnable> restore = new java.util.ArrayList<>();
            try {
                frame.applyLights(state, restore);
                original.run();
            } finally {
                // Restore actions run even if rendering throws, and exist only for states whose
                // light actually changed.
                restore.forEach(Runnable::run);
            }
        });
    }

    private void applyLights(LevelRenderState state, List<Runnable> restore) {
        for (EntityRenderState entity : state.entityRenderStates) {
            int old = entity.lightCoords;
            // Entities are sampled at 0.55 of their box height with no face, so a visible source
            // in any direction counts.
            int lit = light(old, entity.x, entity.y + 0.55 * entity.boundingBoxHeight, entity.z, null, null);
            if (lit != old) {
                restore.add(() -> entity.lightCoords = old);
                entity.lightCoords = lit;
            }
        }

        for (BlockEntityRenderState blockEntity : state.blockEntityRenderStates) {
            // 展示架不在这里处理
            if (blockEntity instanceof DisplayRackRenderer.State) {
                continue;
            }
            BlockPos pos = blockEntity.blockPos;
            int old = blockEntity.lightCoords;
            // Passing their own position lets a ray whose first hit is their own block still count
            // as visible.
            int lit = light(old, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, pos, null);
            if (lit != old) {
                restore.add(() -> blockEntity.lightCoords = old);
                blockEntity.lightCoords = lit;
            }
        }
    }

    /**
     * 取可见光源中最高的方块光照等级（照度开方后映射到 0–15）；
     * 射线数受 objectRays 限制。光照没有提升时原样返回 ambient。
     */
    int light(int ambient, double x, double y, double z, @Nullable BlockPos self, @Nullable Direction face) {
        int best = LightCoordsUtil.block(ambient);
        int original = best;
        for (Source source : sources) {
            // objectRays is shared by every call in the frame; once it is spent, later calls
            // return ambient unchanged.
            if (best == 15 || objectRays == 0) {
                break;
            }
            float gain = source.field.gain(x, y, z) * source.strength;
            // Level from the square root of gain; e.g. gain 0.25 gives round(7.5) = 8.
            int value = Math.round(15 * (float) Math.sqrt(gain));
            if (value <= best || !facing(source, x, y, z, face)) {
                continue;
            }
            // A ray is spent only on a source that faces the point and would raise the level.
            objectRays--;
            if (visible(source, new Vec3(x, y, z), self, face)) {
                best = value;
            }
        }
        // Ambient is returned as is when nothing raised it; otherwise its block-light level is
        // replaced with best.
        return best == original ? ambient : LightCoordsUtil.withBlock(ambient, best);
    }

    /** 展示架是否在任一光源范围内；数量和剩余射线都受限 */
    boolean admitRack(BlockPos pos) {
        // racks drops only when a rack is admitted; rackRays is only checked here, not spent.
        if (racks == 0 || rackRays == 0) {
            return false;
        }
        for (Source source : sources) {
            double range = source.field.boundingRadius() + 1;
            if (source.field.boundingCenter().distanceToSqr(Vec3.atCenterOf(pos)) < range * range) {
                racks--;
                return true;
            }
        }
        return false;
    }

    /** 展示架槽位的光照：取槽位朝向反方向偏移四分之一格处的点 */
    public int rackSlotLight(int ambient, BlockPos pos, Direction facing) {
        // The point lies a quarter block behind the facing side, inside the rack's cell, so a ray
        // counts only if it first hits the rack's own block on that face.
        Vec3 p = Vec3.atCenterOf(pos).relative(facing, -0.25);
        return light(ambient, p.x, p.y, p.z, pos, facing);
    }

    /** 取可见光源中最强者的颜色，按照度开方缩放；射线数受 rackRays 限制 */
    int reflectedColor(Vec3 p, Direction normal, BlockPos self, float ambient) {
        float best = 0f;
        int rgb = 0;
        for (Source source : sources) {
            float gain = source.field.gain(p.x, p.y, p.z) * source.strength * ambient;
            // Sources at or below 0.006 or the best so far are skipped before any ray is cast;
            // ambient scales every gain here.
            if (gain <= Math.max(0.006F, best) || !facing(source, p.x, p.y, p.z, normal)) {
                continue;
            }
            if (rackRays == 0) {
                break;
            }
            rackRays--;
            // The target is nudged 0.012 off the surface along normal, so the ray's end is not
            // inside the block.
            if (visible(source, p.relative(normal, 0.012), self, normal)) {
                best = gain;
                rgb = source.rgb;
            }
        }

        // Channels scale by sqrt(best); e.g. best 0.36 with 0xFF8040 gives 153, 77, 38. With no
        // visible source the result is 0.
        float diffuse = (float) Math.sqrt(best);
        return Math.round(((rgb >> 16) & 0xFF) * diffuse) << 16
                | Math.round(((rgb >> 8) & 0xFF) * diffuse) << 8
                | Math.round((rgb & 0xFF) * diffuse);
    }

    private static boolean facing(Source source, double x, double y, double z, @Nullable Direction face) {
        if (face == null) {
            return true;
        }
        Vec3 origin = source.field.source();
        // A positive dot product of the point-to-source vector with the face normal means the
        // source is in front; with no face every source passes.
        return (origin.x - x) * face.getStepX()
                + (origin.y - y) * face.getStepY()
                + (origin.z - z) * face.getStepZ() > 0;
    }

    /** 可见：射线未命中，或首先命中的是目标方块自身（给定朝向时还须是同一面） */
    private boolean visible(Source source, Vec3 target, @Nullable BlockPos self, @Nullable Direction face) {
        BlockHitResult hit = SurfaceProjection.clip(level, source.field.source(), target);
        return hit.getType() == HitResult.Type.MISS
                || self != null && self.equals(hit.getBlockPos()) && (face == null || hit.getDirection() == face);
    }
}
