/*
 * Produces third-person muzzle flash and smoke particles for shooters whose muzzle world matrix is
 * only known during rendering. onShoot records the resolved shot parameters and a flash start time
 * for each entity in static weakly keyed maps. onMuzzleRendered is called each render frame with
 * the muzzle matrix and consumes them: a flash emitter is spawned once inside a 150 ms window and
 * re-anchored on each frame, while smoke is spawned once per recorded shot. Map entries disappear
 * once an entity is no longer strongly referenced, and resetTimestamps empties all of them.
 */
package com.tacz.guns.client.particle;

import com.github.solnora.simplebedrockmodel.v1.particle.data.ParticleEffectDefinition;
import com.github.solnora.simplebedrockmodel.v1.particle.resource.ParticleDefinitionLoader;
import com.github.solnora.simplebedrockmodel.v1.particle.runtime.ParticleEmitterInstance;
import com.github.solnora.simplebedrockmodel.v1.particle.world.WorldEmitterManager;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.time.GunTime;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * 管理第三人称枪口粒子。
 * 记录 onShoot 时刻的枪口粒子参数（PENDING）及当前闪光状态（FLASH_PARAMS / FLASH_EMITTERS / FLASH_START），
 * 在枪口世界矩阵就绪的渲染帧中按 150ms 窗口生成闪光并跟随枪口位置，同时触发烟雾。
 */
public final class ThirdPersonMuzzleParticleManager {
    /**
     * 闪光粒子持续时长（毫秒）。
     */
    private static final long FLASH_WINDOW_MS = 150L;

    /** 上一发 onShoot 捕获的烟雾参数，供渲染帧 onMuzzleRendered 取用。 */
    private static final Map<LivingEntity, MuzzleParticleManager.MuzzleShot> PENDING = new WeakHashMap<>();
    /** 上一发的闪光参数，在 FLASH_WINDOW_MS 内供渲染帧复用。 */
    private static final Map<LivingEntity, MuzzleParticleManager.MuzzleShot> FLASH_PARAMS = new WeakHashMap<>();
    /** 当前已 spawn 的闪光发射器实例；窗口内每渲染帧更新锚点，窗口结束或锚点更新失败时移除。 */
    private static final Map<LivingEntity, ParticleEmitterInstance> FLASH_EMITTERS = new WeakHashMap<>();
    /** 闪光窗口起点（毫秒）。 */
    private static final Map<LivingEntity, Long> FLASH_START = new WeakHashMap<>();

    /**
     * Set back to null by resetTimestamps together with the four maps.
     */
    @Nullable
    public static LivingEntity currentEntity = null;

    private ThirdPersonMuzzleParticleManager() {
    }

    /**
     * 退出世界时调用，清空时间戳追踪表。
     */
    public static void resetTimestamps() {
        // All four maps are cleared together, so no open flash window or pending smoke from the
        // previous world carries into the next one.
        PENDING.clear();
        FLASH_PARAMS.clear();
        FLASH_EMITTERS.clear();
        FLASH_START.clear();
        currentEntity = null;
    }

    /**
     * 射击瞬间调用：本地玩家处于第一人称视角时跳过；否则解析枪口粒子参数，
     * 缓存到 PENDING / FLASH_PARAMS 并记录闪光起点，由渲染帧 onMuzzleRendered 取用。
     */
    public static void onShoot(LivingEntity shooter, ItemStack gunItem) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // 本地玩家第一人称视角下自己开火时不在此处理
        if (shooter.equals(player) && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            return;
        }

        // A null shot means the gun yields no muzzle particle parameters. Nothing is recorded, and
        // any earlier flash window for this shooter simply runs out.
        MuzzleParticleManager.MuzzleShot shot = MuzzleParticleManager.resolveShot(gunItem);
        if (shot == null) {
            return;
        }

        // Firing again overwrites all three entries and restarts the window. If an emitter is
        // already stored in FLASH_EMITTERS, that emitter keeps being re-anchored and no second one
        // is spawned.
        PENDING.put(shooter, shot);
        FLASH_PARAMS.put(shooter, shot);
        // Uses the same GunTime clock that onMuzzleRendered compares against.
        FLASH_START.put(shooter, GunTime.nowMillis());
    }

    /**
     * 渲染帧调用：直接读枪口世界矩阵的 m30/m31/m32 取枪口世界坐标。
     * 先更新/spawn 闪光粒子，再取出 PENDING 触发烟雾。
     */
    public static void onMuzzleRendered(LivingEntity entity, Matrix4f muzzleWorld) {
        // Without a client level nothing is consumed, so PENDING and the flash state wait for a
        // later frame.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        // ===== 闪光：窗口内生成并跟随枪口，窗口外清理 =====
        long now = GunTime.nowMillis();
        Long flashStart = FLASH_START.get(entity);
        if (flashStart == null) {
            // skip
        } else if (now < flashStart || now - flashStart >= FLASH_WINDOW_MS) {
            FLASH_START.remove(entity);
            FLASH_PARAMS.remove(entity);
            FLASH_EMITTERS.remove(entity);
        } else {
            ParticleEmitterInstance flashEmitter = FLASH_EMITTERS.get(entity);
            // The first frame inside the window creates the emitter at the muzzle translation
            // taken from m30/m31/m32.
            if (flashEmitter == null) {
                MuzzleParticleManager.MuzzleShot shot = FLASH_PARAMS.get(entity);
                // The negated comparison also rejects a NaN scale, as well as zero and negative
                // scales.
                if (shot == null || shot.thirdPersonFlashId() == null || !(shot.flashScale() > 0f)) {
                    // skip
                } else {
                    ParticleEffectDefinition def = ParticleDefinitionLoader.getInstance()
                            .getDefinition(shot.thirdPersonFlashId());
                    if (def != null) {
                        Vec3 spawnPos = new Vec3(muzzleWorld.m30(), muzzleWorld.m31(), muzzleWorld.m32());
                        flashEmitter = WorldEmitterManager.getInstance().addEmitter(
                                level, spawnPos, Vec3.f_82478_, def);
                        if (flashEmitter != null) {
                            // The scale and speed variables are set before the first anchor
                            // update, so the emitter starts out with the shot's values.
                            flashEmitter.setVariable("muzzle_scale", shot.flashScale());
                            flashEmitter.setVariable("muzzle_speed", shot.speedScale());
                            flashEmitter.setFollowAnchor(true);
                            // The emitter is stored before the anchor call, so later frames take
                            // the update branch. If the manager returns no emitter, nothing is
                            // stored and the next frame inside the window tries again.
                            FLASH_EMITTERS.put(entity, flashEmitter);
                            WorldEmitterManager.getInstance().updateEmitterAnchor(flashEmitter, muzzleWorld);
                        }
                    }
                }
            } else if (!WorldEmitterManager.getInstance().updateEmitterAnchor(flashEmitter, muzzleWorld)) {
                FLASH_EMITTERS.remove(entity);
            }
        }

        // ===== 烟雾：取出 PENDING =====
        MuzzleParticleManager.MuzzleShot shot = PENDING.remove(entity);
        if (shot != null && ((Boolean) RenderConfig.RENDER_MUZZLE_SMOKE.get())) {
            if (shot.thirdPersonSmokeId() != null && shot.smokeScale() > 0f) {
                spawnEffect(level, muzzleWorld, shot.thirdPersonSmokeId(),
                        shot.smokeScale(), shot.speedScale(), shot.smokeParticleCount(), shot.smokeSize(),
                        shot.smokeDirection());
            }
        }
    }

    // =========================================================================
    //  粒子特效分发
    // =========================================================================

    private static void spawnEffect(ClientLevel level, Matrix4f muzzleWorld,
                                    ResourceLocation id, float scale, float speedScale,
                                    float smokeParticleCount, float smokeSize,
                                    @Nullable MuzzleParticleManager.SmokeDirection smokeDirection) {
        // A missing definition or a refused emitter ends the call silently with no effect.
        var loader = ParticleDefinitionLoader.getInstance();
        ParticleEffectDefinition def = loader.getDefinition(id);
        if (def == null) return;
        // 在枪口世界坐标生成发射器，并以枪口矩阵作为锚点
        Vec3 spawnPos = new Vec3(muzzleWorld.m30(), muzzleWorld.m31(), muzzleWorld.m32());
        ParticleEmitterInstance emitter = WorldEmitterManager.getInstance().addEmitter(
                level, spawnPos, Vec3.f_82478_, def);
        if (emitter == null) return;
        // The anchor is applied once, right after creation. Unlike the flash, this emitter is not
        // kept, so it is never re-anchored on later frames.
        WorldEmitterManager.getInstance().updateEmitterAnchor(emitter, muzzleWorld);
        // Size, the shot's speed scale and the particle count are passed as named emitter
        // variables, and the direction variables are written by MuzzleParticleManager.
        emitter.setVariable("smoke_size", smokeSize);
        emitter.setVariable("smoke_vel", speedScale);
        emitter.setVariable("smoke_count", smokeParticleCount);
        MuzzleParticleManager.writeSmokeDirectionVariables(emitter, smokeDirection);
    }
}
