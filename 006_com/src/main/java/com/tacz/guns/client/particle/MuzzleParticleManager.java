/*
 * Turns a fired gun's muzzle flash settings and its muzzle attachment data into first-person flash
 * and smoke particle emitters, plus a short glow on the gun model. enqueueShoot resolves a
 * MuzzleShot, records the light state and queues a PendingShoot for the main hand. During model
 * rendering, once captureBasePose has stored that hand's pose, spawnAndBind drains the queue,
 * creates emitters and moves every live emitter to the muzzle bone each frame.
 * getFirstPersonModelLight reads the light state for a short window after the shot. All of this is
 * shared through static per-hand maps and static fields.
 */
package com.tacz.guns.client.particle;

import com.github.solnora.simplebedrockmodel.v1.common.resource.pojo.ParticleEffectData;
import com.github.solnora.simplebedrockmodel.v1.particle.data.ParticleEffectDefinition;
import com.github.solnora.simplebedrockmodel.v1.particle.firstperson.FirstPersonParticleSystem;
import com.github.solnora.simplebedrockmodel.v1.particle.render.CameraStateCache;
import com.github.solnora.simplebedrockmodel.v1.particle.resource.ParticleDefinitionLoader;
import com.github.solnora.simplebedrockmodel.v1.particle.runtime.ParticleEmitterInstance;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.SmokeDirectionData;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.util.time.GunTime;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class MuzzleParticleManager {

    /**
     * Length of the model glow window after a shot, checked against lightShootTime with
     * GunTime.isWithin.
     */
    private static final long FLASH_LIGHT_TIME_MS = 50L;

    /**
     * Shots waiting for the next spawnAndBind of their hand; enqueueShoot only ever adds to
     * MAIN_HAND, and spawnAndBind removes the whole list.
     */
    private static final EnumMap<InteractionHand, List<PendingShoot>> PENDING = new EnumMap<>(InteractionHand.class);
    /**
     * Emitters that stay attached across frames and are re-positioned on every spawnAndBind until
     * they report finished.
     */
    private static final EnumMap<InteractionHand, List<BoundEmitter>> BOUND = new EnumMap<>(InteractionHand.class);
    /**
     * Copies of each hand's view-model pose from captureBasePose; spawnAndBind does nothing for a
     * hand with no entry.
     */
    private static final EnumMap<InteractionHand, Matrix4f> BASE_POSE = new EnumMap<>(InteractionHand.class);
    /**
     * Display of the gun that last fired; getFirstPersonModelLight compares it by identity, so a
     * different gun gets no glow.
     */
    private static GunDisplayInstance lightDisplay;
    /**
     * -1 together with a null display and level 0 marks the no-flash state set by
     * resetMuzzleLight.
     */
    private static long lightShootTime = -1L;
    private static int flashLightLevel;

    /**
     * Fallback values used by applyAttachmentScale only when the gun value is not positive and an
     * attachment scale other than 1 applies.
     */
    private static final float BUILTIN_SMOKE_PARTICLE_COUNT = 15.0F;
    private static final float BUILTIN_SMOKE_SIZE = 1.0F;

    private MuzzleParticleManager() {
    }

    /**
     * 解析枪口粒子效果：决定要 spawn 的 flash/smoke particle id 与对应的枪口附加位移。
     * 包含配件 modifier（枪口挂点偏移、消焰器缩放、消音器等）。
     * <p>
     * 第一/第三人称 muzzle 效果共用同一份 modifier，差异仅在 particle id。
     *
     * @return null 表示无可用的 muzzleFlash 配置
     */
    @Nullable
    public static MuzzleShot resolveShot(ItemStack gunItem) {
        // A gun with no display gives null, so enqueueShoot resets the light and queues nothing.
        GunDisplayInstance display = TimelessAPI.getGunDisplay(gunItem).orElse(null);
        if (display == null) {
            return null;
        }
        MuzzleFlash muzzleFlash = display.getMuzzleFlash();
        // A missing flash config, or one whose isRenew is false, also gives null.
        if (muzzleFlash == null || !muzzleFlash.isRenew()) {
            return null;
        }
        // With no gun, no attachment or no attachment data, this is NONE: every multiplier is 1,
        // offset 0, not silenced.
        MuzzleAttachmentEffect effect = resolveAttachmentEffect(gunItem);
        float gunScale = muzzleFlash.getScale();
        float flashScale = gunScale * effect.flashScale();
        // 装有消音器且没有消焰器时无明火粒子
        if (effect.silenced() && !effect.hasFlashHider()) {
            flashScale = 0.0F;
        }
        // Rounded up and clamped to 0..15; a base level of 10 with a flash hider scale of 0.45
        // gives 4.5, then 5.
        int flashLightLevel = Math.max(0, Math.min(15, (int) Math.ceil(muzzleFlash.getFlashLightLevel() * effect.flashScale())));
        // Smoke size goes through the fallback: a gun smoke scale of 0 with an attachment smoke
        // scale of 0.6 becomes 1 × 0.6 = 0.6, while an attachment scale of 1 keeps the gun value,
        // even 0.
        float smokeSize = applyAttachmentScale(muzzleFlash.getSmokeScale(), BUILTIN_SMOKE_SIZE, effect.smokeScale());
        // Unlike size and count, the smoke strength and the speed multiply the gun values
        // directly, with no fallback for zero.
        return new MuzzleShot(
                muzzleFlash.getFirstPersonFlashId(),
                flashScale,
                flashLightLevel,
                muzzleFlash.getFirstPersonSmokeId(),
                gunScale * effect.smokeScale(),
                effect.offsetBb(),
                muzzleFlash.getThirdPersonFlashId(),
                muzzleFlash.getThirdPersonSmokeId(),
                muzzleFlash.getInitialSpeedScale() * effect.smokeSpeedScale(),
                applyAttachmentScale(muzzleFlash.getSmokeParticleCount(), BUILTIN_SMOKE_PARTICLE_COUNT, effect.smokeCountScale()),
                smokeSize,
                resolveSmokeDirection(muzzleFlash, effect)
        );
    }

    /**
     * 确定本发采用的喷口方向配置（配件配置优先于枪配置，均无则为 null 走默认锥）。
     * <p>
     * 下发喷口轴前把 X/Y 取反，使其与 bedrock 坐标系的射轴对齐。
     */
    @Nullable
    private static SmokeDirection resolveSmokeDirection(MuzzleFlash muzzleFlash, MuzzleAttachmentEffect effect) {
        // An attachment's direction config wins over the gun's; with neither, the emitter later
        // gets zero directions and uses its default cone.
        SmokeDirectionData.Config config = effect.smokeDirectionConfig() != null
                ? effect.smokeDirectionConfig()
                : muzzleFlash.getSmokeDirectionConfig();
        if (config == null) {
            return null;
        }
        // Each direction entry must have at least three components, since index 2 is read; X and Y
        // are negated, Z is kept.
        float[][] raw = config.directions();
        float[][] fixed = new float[raw.length][];
        for (int i = 0; i < raw.length; i++) {
            fixed[i] = new float[]{-raw[i][0], -raw[i][1], raw[i][2]};
        }
        return new SmokeDirection(fixed, config.spread(), config.angleMode());
    }

    private static float applyAttachmentScale(float gunValue, float builtinDefault, float attachmentScale) {
        if (attachmentScale == 1.0F) {
            return gunValue;
        }
        // Example: a particle count of 0 with a count scale of 0.5 becomes 15 × 0.5 = 7.5.
        float base = gunValue > 0.0F ? gunValue : builtinDefault;
        return base * attachmentScale;
    }

    /**
     * 开枪时仅在第一人称视角下入队粒子请求（flash + smoke），等待下一次模型渲染绑定。
     */
    public static void onShoot(ItemStack gunItem) {
        // When this check fails nothing is queued and the light state is left as it was.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            enqueueShoot(gunItem);
        }
    }

    /** 开枪入队：记录模型枪口发光状态，并把粒子请求加入主手 pending 队列。 */
    public static void enqueueShoot(ItemStack gunItem) {
        MuzzleShot shot = resolveShot(gunItem);
        if (shot == null) {
            // Clearing here stops an earlier shot's glow from carrying over to a shot with nothing
            // to show.
            resetMuzzleLight();
            return;
        }
        // Stored so that getFirstPersonModelLight can confirm the rendered gun is the one that
        // fired.
        lightDisplay = TimelessAPI.getGunDisplay(gunItem).orElse(null);
        lightShootTime = GunTime.nowMillis();
        // A shot with no flash id, or with flash scale 0 (for example silenced without a flash
        // hider), leaves the model unlit.
        flashLightLevel = shot.flashId() != null && shot.flashScale() > 0.0F ? shot.flashLightLevel() : 0;
        // Shots fired before the next render pile up here, and each one gets its own emitters when
        // the list is drained.
        PENDING.computeIfAbsent(InteractionHand.MAIN_HAND, h -> new ArrayList<>()).add(
                new PendingShoot(shot.flashId(), shot.flashScale(), shot.smokeId(), shot.smokeScale(), shot.offsetBb(), shot.speedScale(), shot.smokeParticleCount(), shot.smokeSize(), shot.smokeDirection()));
    }

    /**
     * 根据开枪后的枪口闪光计算枪身的方块光照等级。
     * <p>
     * 该逻辑仅返回第一人称模型渲染用的打包光照值，不修改真实世界光照；开枪后
     * {@value #FLASH_LIGHT_TIME_MS}ms 内使用 {@link #flashLightLevel}（不超过 12 级且最多比环境高 10 级）。
     */
    public static int getFirstPersonModelLight(ItemStack gunItem, int environmentLight) {
        // All four conditions must hold: a recorded display, a positive level, a shot inside the
        // time window, and the same display instance for this stack.
        if (lightDisplay != null
                && flashLightLevel > 0
                && GunTime.isWithin(lightShootTime, FLASH_LIGHT_TIME_MS)
                && TimelessAPI.getGunDisplay(gunItem).orElse(null) == lightDisplay) {
            int environmentBlockLight = LightTexture.m_109883_(environmentLight);
            int environmentSkyLight = LightTexture.m_109894_(environmentLight);
            // Environments whose block level is already 12 or more are returned unchanged.
            if (environmentBlockLight >= 12) {
                return environmentLight;
            }
            // Example: flash level 15 and environment block level 4 give a limit of min(12, 14) =
            // 12 and a result of 12; flash 8 over block level 1 gives a limit of 11 and a result
            // of 8.
            int flashLightLimit = Math.min(12, environmentBlockLight + 10);
            int blockLight = Math.max(environmentBlockLight, Math.min(flashLightLevel, flashLightLimit));
            // Only the block level is raised; the sky level is repacked as read.
            return LightTexture.m_109885_(blockLight, environmentSkyLight);
        }
        return environmentLight;
    }

    /**
     * 重置模型内枪口发光效果。
     */
    public static void resetMuzzleLight() {
        lightDisplay = null;
        lightShootTime = -1L;
        flashLightLevel = 0;
    }

    /** 捕获 ViewModel 渲染时的 base pose，供粒子解析自身相机空间变换。 */
    public static void captureBasePose(InteractionHand hand, Matrix4f pose) {
        // Copied so that later changes to the caller's matrix do not move the stored pose.
        BASE_POSE.put(hand, new Matrix4f(pose));
    }

    @Nullable
    public static Matrix4f getBasePose(InteractionHand hand) {
        Matrix4f pose = BASE_POSE.get(hand);
        // Returns a copy so callers cannot change the stored pose.
        return pose != null ? new Matrix4f(pose) : null;
    }

    /**
     * 在模型渲染期间由适配器调用：处理 pending（创建 emitters）+ 遍历 bound 计算
     * 枪口骨骼相对 base pose 与相机旋转的最终 transform 并传给每个 emitter。
     *
     * @param animationParticles 动画在本 tick 触发的粒子（第一人称）；无则为 null。
     */
    public static void spawnAndBind(FirstPersonParticleSystem system, PoseStack poseStack, BedrockGunModel model,
                                    InteractionHand hand, @Nullable List<ParticleEffectData> animationParticles) {
        Matrix4f basePose = BASE_POSE.get(hand);
        // Returning here leaves the pending list in place, so those shots spawn on a later frame
        // that has a base pose.
        if (basePose == null) {
            return;
        }
        // A model with no muzzle path drops this hand's queued shots, and the bound emitters are
        // not updated this frame.
        if (model.getMuzzleFlashPosPath() == null) {
            PENDING.remove(hand);
            return;
        }
        // Used to express the muzzle pose relative to the hand's base pose.
        Matrix4f basePoseInv = new Matrix4f(basePose).invert();
        List<BoundEmitter> bound = BOUND.computeIfAbsent(hand, h -> new ArrayList<>());
        List<ParticleEmitterInstance> newEmitters = new ArrayList<>();

        // 创建 flash/smoke emitter（枪口槽；粒子挂 muzzle_flash）
        List<PendingShoot> pending = PENDING.remove(hand);
        if (pending != null) {
            for (PendingShoot req : pending) {
                // Flash emitters need a flash id and a positive scale, so a silenced shot without
                // a flash hider spawns only smoke.
                if (req.flashId() != null && req.flashScale() > 0.0F) {
                    createFlashEmitter(system, hand, bound, newEmitters, req.flashId(), req.flashScale(), "muzzle_flash", req.offsetBb(), req.speedScale());
                }
                // Smoke also depends on the RENDER_MUZZLE_SMOKE config value, read each time a
                // shot is spawned.
                if (RenderConfig.RENDER_MUZZLE_SMOKE.get() && req.smokeId() != null && req.smokeScale() > 0.0F) {
                    createSmokeEmitter(system, hand, bound, newEmitters, req.smokeId(), req.smokeScale(), "muzzle_flash", req.offsetBb(), req.speedScale(), req.smokeSize(), req.smokeParticleCount(), req.smokeDirection());
                }
            }
        }

        // 动画触发的粒子 emitter（locator 缺省为 muzzle_flash），与枪口粒子同拍 tick
        if (animationParticles != null) {
            for (ParticleEffectData data : animationParticles) {
                // A null or empty locator falls back to muzzle_flash.
                String locator = (data.locator() != null && !data.locator().isEmpty()) ? data.locator() : "muzzle_flash";
                // Animation effects use the flash path with scale 1, no offset and speed 1.
                createFlashEmitter(system, hand, bound, newEmitters, data.effect(), 1.0F, locator, 0.0F, 1.0F);
            }
        }

        // 枪口骨骼局部变换（粒子挂点）
        poseStack.m_85836_();
        // Each part on the muzzle path applies its translation, rotation and scale in order, so
        // the copied matrix is the muzzle bone's pose.
        List<BedrockPart> muzzlePath = model.getMuzzleFlashPosPath();
        if (muzzlePath != null) {
            for (BedrockPart part : muzzlePath) {
                part.translateAndRotateAndScale(poseStack);
            }
        }
        Matrix4f muzzleBone = new Matrix4f(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();

        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        float cameraRoll = CameraStateCache.getCameraRollRadians();
        // Rotation about X from the first camera angle, about Y from the second plus 180 degrees,
        // and about Z by the cached roll, then inverted.
        Matrix4f cameraRotationInv = new Matrix4f().rotationX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0f))
                .rotateZ(cameraRoll)
                .invert();

        // Covers the emitters created above as well as older ones still alive, so new emitters
        // have a transform before their first tick.
        for (BoundEmitter be : bound) {
            ParticleEmitterInstance emitter = be.emitter();
            if (emitter.isFinished()) {
                continue;
            }
            Matrix4f muzzleView = new Matrix4f(muzzleBone);
            // The offset is in model pixels: an offset of 8 moves the emitter 8 / 16 = 0.5 along
            // negative Z.
            if (be.offsetBb() != 0.0F) {
                muzzleView.translate(0.0F, 0.0F, -be.offsetBb() / 16.0F);
            }
            emitter.setWorldParticleScale(getWorldParticleScale());
            // The first transform is relative to the hand's base pose; the second applies the
            // inverse camera rotation to the world-scaled muzzle view.
            emitter.setEmitterTransform(
                    new Matrix4f(basePoseInv).mul(muzzleView),
                    new Matrix4f(cameraRotationInv).mul(toWorldMuzzleView(muzzleView))
            );
        }
        for (ParticleEmitterInstance emitter : newEmitters) {
            // A zero-length tick runs after the transform is set, so the first particles appear at
            // the muzzle.
            emitter.tick(0.0F);
        }
        // Finished emitters are dropped after the loop; emitters skipped above as finished are
        // removed here.
        bound.removeIf(be -> be.emitter().isFinished());
    }

    private static float getHandToWorldTanRatio() {
        return CameraStateCache.getFirstPersonToWorldDepthScale();
    }

    /**
     * A ratio at or near zero, or within 0.0001 of 1, leaves the view unchanged; a ratio of 0.8
     * scales X and Y by 1.25 and leaves Z.
     */
    private static Matrix4f toWorldMuzzleView(Matrix4f muzzleView) {
        float fovRatio = getHandToWorldTanRatio();
        if (fovRatio <= 1.0e-4f || Math.abs(fovRatio - 1.0f) <= 1.0e-4f) {
            return new Matrix4f(muzzleView);
        }
        float lateral = 1.0f / fovRatio;
        return new Matrix4f().scaling(lateral, lateral, 1.0f).mul(muzzleView);
    }

    private static float getWorldParticleScale() {
        float ratio = getHandToWorldTanRatio();
        // The same reciprocal as toWorldMuzzleView; a ratio of 0.5 gives a particle scale of 2,
        // and a ratio near zero gives 1.
        return ratio > 1.0e-4f ? 1.0f / ratio : 1.0f;
    }

    private static void createFlashEmitter(FirstPersonParticleSystem system, InteractionHand hand,
                                           List<BoundEmitter> bound, List<ParticleEmitterInstance> newEmitters,
                                           ResourceLocation definitionId, float scale, String locator, float offsetBb, float speedScale) {
        // A definition missing from the loader is logged and skipped, so no emitter is created or
        // bound.
        ParticleEffectDefinition definition = ParticleDefinitionLoader.getInstance().getDefinition(definitionId);
        if (definition == null) {
            GunMod.LOGGER.warn("Muzzle particle definition {} not found, skipped", definitionId);
            return;
        }
        ParticleEmitterInstance emitter = system.addEmitter(definition, hand);
        // Flash effects read their strength and speed through the muzzle_scale and muzzle_speed
        // variables.
        emitter.setVariable("muzzle_scale", scale);
        emitter.setVariable("muzzle_speed", speedScale);
        bound.add(new BoundEmitter(emitter, locator, offsetBb));
        // Added to both lists: bound keeps it positioned on later frames, newEmitters gets its
        // first tick this frame.
        newEmitters.add(emitter);
    }

    private static void createSmokeEmitter(FirstPersonParticleSystem system, InteractionHand hand,
                                           List<BoundEmitter> bound, List<ParticleEmitterInstance> newEmitters,
                                           ResourceLocation definitionId, float scale, String locator, float offsetBb,
                                           float speedScale, float smokeSize, float smokeParticleCount,
                                           @Nullable SmokeDirection smokeDirection) {
        ParticleEffectDefinition definition = ParticleDefinitionLoader.getInstance().getDefinition(definitionId);
        if (definition == null) {
            GunMod.LOGGER.warn("Muzzle particle definition {} not found, skipped", definitionId);
            return;
        }
        ParticleEmitterInstance emitter = system.addEmitter(definition, hand);
        // Smoke effects read size, speed, count and direction through their own variables instead
        // of muzzle_scale.
        emitter.setVariable("smoke_size", smokeSize);
        emitter.setVariable("smoke_vel", speedScale); // 喷射速率：枪图初速倍率 × 配件 smoke_speed
        emitter.setVariable("smoke_count", smokeParticleCount);
        writeSmokeDirectionVariables(emitter, smokeDirection);
        bound.add(new BoundEmitter(emitter, locator, offsetBb));
        newEmitters.add(emitter);
    }

    /** 将喷口方向配置写入烟雾 emitter（方向数、扩散角、角度模式，以及最多 4 条方向的 dir/u/v 基向量）；
     * null = 走默认锥（n=0）。 */
    static void writeSmokeDirectionVariables(ParticleEmitterInstance emitter, @Nullable SmokeDirection smokeDirection) {
        // All four direction slots are always written; slots at or past count get zeros, and a
        // null config writes n = 0, spread 0 and angle mode 0.
        int count = smokeDirection == null ? 0 : smokeDirection.dirs().length;
        emitter.setVariable("smoke_dir_n", (float) count);
        emitter.setVariable("smoke_spread", smokeDirection == null ? 0.0F : smokeDirection.spread());
        emitter.setVariable("smoke_angle_mode", smokeDirection != null && smokeDirection.angleMode() ? 1.0F : 0.0F);
        for (int i = 0; i < 4; i++) {
            float x = 0;
            float y = 0;
            float z = 0;
            float ux = 0;
            float uy = 0;
            float uz = 0;
            float vx = 0;
            float vy = 0;
            float vz = 0;
            if (smokeDirection != null && i < count) {
                float[] dir = smokeDirection.dirs()[i];
                x = dir[0];
                y = dir[1];
                z = dir[2];
                // u is the unit vector at right angles to the direction within the XY plane, with
                // uz left at 0; a direction along Z alone falls back to u = (1, 0, 0).
                float lateral = (float) Math.hypot(x, y);
                if (lateral > 1.0e-6f) {
                    ux = -y / lateral;
                    uy = x / lateral;
                } else {
                    ux = 1.0f;
                }
                // v is the cross product dir × u, so it is at right angles to both and as long as
                // dir; for dir (0, 0, 1) this gives u = (1, 0, 0) and v = (0, 1, 0).
                vx = y * uz - z * uy;
                vy = z * ux - x * uz;
                vz = x * uy - y * ux;
            }
            emitter.setVariable("smoke_dir" + i + "_x", x);
            emitter.setVariable("smoke_dir" + i + "_y", y);
            emitter.setVariable("smoke_dir" + i + "_z", z);
            emitter.setVariable("smoke_u" + i + "_x", ux);
            emitter.setVariable("smoke_u" + i + "_y", uy);
            emitter.setVariable("smoke_u" + i + "_z", uz);
            emitter.setVariable("smoke_v" + i + "_x", vx);
            emitter.setVariable("smoke_v" + i + "_y", vy);
            emitter.setVariable("smoke_v" + i + "_z", vz);
        }
    }

    private static MuzzleAttachmentEffect resolveAttachmentEffect(ItemStack gunItem) {
        IGun gun = IGun.getIGunOrNull(gunItem);
        if (gun == null) {
            return MuzzleAttachmentEffect.NONE;
        }
        ItemStack muzzleAttachment = gun.getAttachment(gunItem, AttachmentType.MUZZLE);
        // When the m_41619_ test is true for the installed muzzle stack, the gun's builtin muzzle
        // attachment is used.
        if (muzzleAttachment.m_41619_()) {
            muzzleAttachment = gun.getBuiltinAttachment(gunItem, AttachmentType.MUZZLE);
        }
        IAttachment attachment = IAttachment.getIAttachmentOrNull(muzzleAttachment);
        if (attachment == null) {
            return MuzzleAttachmentEffect.NONE;
        }
        ResourceLocation attachmentId = attachment.getAttachmentId(muzzleAttachment);
        // Offset comes from the client attachment index and is 0 when the attachment has no entry
        // there.
        float offsetBb = TimelessAPI.getClientAttachmentIndex(attachmentId)
                .map(ClientAttachmentIndex::getMuzzleFlashOffset)
                .orElse(0.0F);
        // Data for this attachment from the gun's own exclusive list takes precedence over the
        // common attachment index.
        AttachmentData data = TimelessAPI.getCommonGunIndex(gun.getGunId(gunItem))
                .map(index -> index.getGunData().getExclusiveAttachments().get(attachmentId))
                .orElse(null);
        if (data == null) {
            data = TimelessAPI.getCommonAttachmentIndex(attachmentId)
                    .map(CommonAttachmentIndex::getData)
                    .orElse(null);
        }
        boolean hasFlashHider = data != null && data.hasFlashHider();
        // Flash is scaled only when the data has a flash hider; otherwise it stays at 1.
        float flashScale = hasFlashHider ? data.getFlashHider() : 1.0F;
        float smokeScale = data != null ? data.getSmokeHider() : 1.0F;
        float smokeSpeedScale = data != null ? data.getSmokeSpeedScale() : 1.0F;
        float smokeCountScale = data != null ? data.getSmokeCountScale() : 1.0F;
        // 配件的 smoke_direction modifier，存在时优先于枪配置
        SmokeDirectionData.Config smokeDirectionConfig = data != null ? data.getSmokeDirectionConfig() : null;
        return new MuzzleAttachmentEffect(offsetBb, flashScale, smokeScale, smokeSpeedScale, smokeCountScale, smokeDirectionConfig, isSilenced(data), hasFlashHider);
    }

    private static boolean isSilenced(@Nullable AttachmentData data) {
        if (data == null) {
            return false;
        }
        JsonProperty<?> silence = data.getModifier().get(SilenceModifier.ID);
        // Counts as silenced only when the modifier value is a Pair whose right side is Boolean
        // true; any other shape gives false.
        return silence != null && silence.getValue() instanceof Pair<?, ?> pair && pair.right() instanceof Boolean value && value;
    }

    /**
     * 一次开枪解析出的粒子效果（由枪图 + 当前配件 modifier 合成）。
     * flash/smoke id 可独立为 null（纯 flash 模式 / 未配 smoke）；某项为 null 即该项抑制。
     *
     * @param flashId      第一人称枪口闪光粒子定义 id；null = 无明火
     * @param smokeId      第一人称枪口烟雾粒子定义 id；null = 无烟雾
     * @param flashScale   flashId 的强度（枪图基础值 × flash hider modifier）；0 = 抑制明火
     * @param smokeScale   smokeId 的强度（枪图基础值 × smoke hider modifier）；0 = 抑制烟雾
     * @param offsetBb     枪口特效槽位沿枪口 Z 轴的额外位移（模型像素单位，1/16 方块）
     * @param speedScale   喷射速率乘数（枪图初速倍率 × 配件 smoke_speed modifier）
     *
     * @param thirdPersonFlashId 第三人称 flash 粒子定义 id；null = 不物化
     * @param thirdPersonSmokeId 第三人称 smoke 粒子定义 id；null = 不物化
     * @param smokeParticleCount Bedrock emitter 的烟雾生成数量（无配置为 15）
     * @param smokeSize          粒子大小乘数（无配置为 1）
     * @param smokeDirection     喷口方向扇配置（配件优先 gun，null=默认锥）
     */
    public record MuzzleShot(@Nullable ResourceLocation flashId, float flashScale, int flashLightLevel,
                             @Nullable ResourceLocation smokeId, float smokeScale, float offsetBb,
                             @Nullable ResourceLocation thirdPersonFlashId,
                             @Nullable ResourceLocation thirdPersonSmokeId,
                             float speedScale, float smokeParticleCount, float smokeSize,
                             @Nullable SmokeDirection smokeDirection) {
    }

    /**
     * 喷口方向配置：若干条方向（bedrock 模型系，最多前 4 条写入 emitter）、扩散角 spread 与角度模式 angleMode。
     */
    record SmokeDirection(float[][] dirs, float spread, boolean angleMode) {
    }

    /**
     * Carries the MuzzleShot fields that the first-person spawn needs, without the light level or
     * the third-person ids.
     */
    private record PendingShoot(@Nullable ResourceLocation flashId, float flashScale,
                                @Nullable ResourceLocation smokeId, float smokeScale, float offsetBb, float speedScale, float smokeParticleCount, float smokeSize,
                                @Nullable SmokeDirection smokeDirection) {
    }

    /**
     * Pairs an emitter with the locator and the Z offset in model pixels that spawnAndBind applies
     * on each frame.
     */
    private record BoundEmitter(ParticleEmitterInstance emitter, String locator, float offsetBb) {
    }

    /** 枪口配件对粒子的影响：挂点偏移、闪光/烟雾缩放、烟雾速度与数量倍率、喷口方向，
     * 以及是否消音、是否带消焰器。 */
    private record MuzzleAttachmentEffect(float offsetBb, float flashScale, float smokeScale,
                                          float smokeSpeedScale, float smokeCountScale,
                                          @Nullable SmokeDirectionData.Config smokeDirectionConfig,
                                          boolean silenced, boolean hasFlashHider) {
        /**
         * Neutral effect: no offset, all multipliers 1, no direction config, not silenced and no
         * flash hider.
         */
        private static final MuzzleAttachmentEffect NONE = new MuzzleAttachmentEffect(0.0F, 1.0F, 1.0F, 1.0F, 1.0F, null, false, false);
    }
}
