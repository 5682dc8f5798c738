/*
 * Spawns client-side particles where a bullet hits a block surface, in two stages. spawn first
 * checks the render config and the viewer's distance, then emits a few block-debris particles. It
 * then emits optional extra particles whose definitions come from the gun display, falling back to
 * the ammo index. Each extra definition is turned into particle options, and its count, offset and
 * velocity are randomised around the hit face normal. Extra particles share a per-hit budget of 64
 * across all definitions.
 */
package com.tacz.guns.client.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.ColorHex;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_1657;
import net.minecraft.class_2223;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5743;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_7923;

import org.apache.commons.lang3.StringUtils;
import org.joml.Vector3f;

/**
 * 子弹命中表面粒子生成器。
 */
public final class HitSurfaceParticleSpawner {

    /** 默认方块粒子数量。 */
    private static final int DEFAULT_BLOCK_PARTICLE_COUNT = 3;
    /** 默认沿法线方向的速度。 */
    private static final float DEFAULT_BLOCK_NORMAL_SPEED = 0.14F;
    /** 默认随机速度。 */
    private static final float DEFAULT_BLOCK_RANDOM_SPEED = 0.015F;
    /** 默认方块粒子扩散角度。 */
    private static final float DEFAULT_BLOCK_SPREAD_ANGLE = 30F;
    /** 默认粒子初始位置沿命中法线的偏移。 */
    private static final float DEFAULT_SURFACE_OFFSET = 0.03F;
    /** 默认粒子初始位置随机偏移。 */
    private static final float DEFAULT_RANDOM_OFFSET = 0.01F;
    /** 每次命中最多生成的 extra 粒子数量。 */
    private static final int MAX_DISPLAY_PARTICLE_COUNT_PER_HIT = 64;
    /** 每次命中最多生成的默认方块粒子数量。 */
    private static final int MAX_BLOCK_PARTICLE_COUNT = 32;

    /**
     * Normalised ids that parseParticle builds by hand from the hit block state or the configured
     * colour, instead of using the command-style particle parser.
     */
    private static final String DUST = "minecraft:dust";
    private static final String DUST_COLOR_TRANSITION = "minecraft:dust_color_transition";
    private static final String BLOCK = "minecraft:block";
    private static final String FALLING_DUST = "minecraft:falling_dust";
    private static final String ITEM = "minecraft:item";

    private HitSurfaceParticleSpawner() {
    }

    /**
     * The extra-particle stage only runs when the block stage was reached and the extra toggle is
     * on, so turning off the main toggle disables both stages.
     */
    public static void spawn(class_638 level, class_243 hitVec, class_2350 face, class_2338 hitPos, String ammoId, String gunId, String gunDisplayId, boolean incendiary) {
        if (!RenderConfig.HIT_PARTICLE_ENABLE.get() || !isCloseEnough(hitVec)) {
            return;
        }
        class_2680 blockState = level.method_8320(hitPos);
        class_702 particleEngine = class_310.method_1551().field_1713;
        class_5819 random = level.field_9229;

        // 方块粒子
        spawnBlockParticles(particleEngine, random, blockState, hitVec, face, getAmmoBlockParticleCount(ammoId), incendiary);

        if (!RenderConfig.HIT_EXTRA_PARTICLE_ENABLE.get()) {
            return;
        }

        // extra 粒子
        List<HitSurfaceParticle> particles = getDisplayParticles(ammoId, gunId, gunDisplayId);
        // A null list means neither the gun display nor the ammo index supplied definitions, or a
        // lookup threw; either way only the block particles appear.
        if (particles == null || particles.isEmpty()) {
            return;
        }

        // 限制最多生成的粒子个数
        int remainingCount = MAX_DISPLAY_PARTICLE_COUNT_PER_HIT;
        for (HitSurfaceParticle particle : particles) {
            // The budget shrinks by the number actually spawned, e.g. 64 minus 50 from the first
            // definition leaves 14 as the cap for the next.
            remainingCount -= spawnDisplayParticle(particleEngine, random, blockState, hitVec, face, particle, remainingCount);
            if (remainingCount <= 0) {
                return;
            }
        }
    }

    /**
     * 仅在玩家与命中位置的距离不超过配置的最大距离时生成命中表面粒子，最大距离不大于 0 时不限制。
     *
     * @param hitVec 命中位置
     * @return 玩家在最大距离内则返回 true
     */
    private static boolean isCloseEnough(class_243 hitVec) {
        int maxDistance = RenderConfig.HIT_PARTICLE_MAX_DISTANCE.get();
        if (maxDistance <= 0) {
            return true;
        }
        class_1657 player = class_310.method_1551().field_1724;
        // Compared as squared distances to avoid a square root; a limit of 64 gives 4096, and
        // widening to double keeps large limits from overflowing int.
        double maxDistanceSqr = (double) maxDistance * maxDistance;
        return player != null && player.method_5707(hitVec) <= maxDistanceSqr;
    }

    private static void spawnBlockParticles(class_702 particleEngine, class_5819 random, class_2680 blockState, class_243 hitVec, class_2350 face, @Nullable Integer configuredCount, boolean incendiary) {
        // A null count falls back to 3, a count of 100 is capped at 32, and zero or negative
        // counts spawn nothing.
        int count = configuredCount == null ? DEFAULT_BLOCK_PARTICLE_COUNT : Math.min(configuredCount, MAX_BLOCK_PARTICLE_COUNT);
        if (count <= 0) {
            return;
        }
        // 燃烧弹使用固定粒子，否则使用命中方块的方块粒子
        class_2394 options = incendiary ? class_2398.field_11239 : new class_2388(class_2398.field_11217, blockState);
        for (int i = 0; i < count; i++) {
            class_243 pos = randomPosition(random, hitVec, face, DEFAULT_SURFACE_OFFSET, DEFAULT_RANDOM_OFFSET);
            class_243 speed = randomVelocity(random, face, DEFAULT_BLOCK_NORMAL_SPEED, DEFAULT_BLOCK_RANDOM_SPEED, DEFAULT_BLOCK_SPREAD_ANGLE);
            particleEngine.method_3056(options, pos.field_1352, pos.field_1351, pos.field_1350, speed.field_1352, speed.field_1351, speed.field_1350);
        }
    }

    @Nullable
    private static Integer getAmmoBlockParticleCount(String ammoId) {
        try {
            // Any exception, such as one from building an identifier out of a malformed ammo id,
            // yields null so the default block count is used.
            return TimelessAPI.getClientAmmoIndex(new class_2960(ammoId)).map(ClientAmmoIndex::getHitBlockParticleCount).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static List<HitSurfaceParticle> getDisplayParticles(String ammoId, String gunId, String gunDisplayId) {
        try {
            // 枪皮的命中粒子优先级高于子弹统一配置
            class_2960 gunDisplayLocation = new class_2960(gunDisplayId);
            class_2960 gunLocation = new class_2960(gunId);
            Optional<GunDisplayInstance> gunDisplay = TimelessAPI.getGunDisplay(gunDisplayLocation, gunLocation);
            // A display whose particle list is null defers to the ammo definition, but an empty
            // list is returned as is and so suppresses the ammo particles.
            if (gunDisplay.isPresent() && gunDisplay.get().getHitSurfaceParticles() != null) {
                return gunDisplay.get().getHitSurfaceParticles();
            }
            return TimelessAPI.getClientAmmoIndex(new class_2960(ammoId))
                    .map(ClientAmmoIndex::getHitSurfaceParticles)
                    .orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns only the particles the engine actually created, so a null spawn does not use up the
     * shared per-hit budget.
     */
    private static int spawnDisplayParticle(class_702 particleEngine, class_5819 random, class_2680 blockState, class_243 hitVec, class_2350 face, HitSurfaceParticle particle, int maxCount) {
        class_2394 options = parseParticle(blockState, particle);
        if (options == null || maxCount <= 0) {
            return 0;
        }

        // The random count is clipped to the remaining budget, so a request for 20 with 14 left
        // spawns at most 14.
        int count = Math.min(randomCount(random, particle), maxCount);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            class_243 pos = randomPosition(random, hitVec, face, particle.getSurfaceOffset(), particle.getRandomOffset());
            class_243 speed = randomVelocity(random, face, particle.getNormalSpeed(), particle.getRandomSpeed(), particle.getSpreadAngle());
            class_703 spawnedParticle = particleEngine.method_3056(options, pos.field_1352, pos.field_1351, pos.field_1350, speed.field_1352, speed.field_1351, speed.field_1350);
            if (spawnedParticle != null) {
                applyParticleOverrides(spawnedParticle, particle);
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Picks an inclusive count between the two bounds, tolerating bounds given in reverse order.
     */
    private static int randomCount(class_5819 random, HitSurfaceParticle particle) {
        int min = particle.getCountMin();
        int max = particle.getCountMax();
        if (max < min) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        if (max == min) {
            return min;
        }
        // For min 2 and max 5 the bound is 4, giving 0 to 3 and thus a count of 2 to 5.
        return min + random.method_43048(max - min + 1);
    }

    @Nullable
    private static class_2394 parseParticle(class_2680 blockState, HitSurfaceParticle particle) {
        String name = particle.getName();
        if (StringUtils.isBlank(name)) {
            return null;
        }
        name = name.trim();

        // A name with whitespace after the id, such as "minecraft:dust 1 0 0 1", is taken as a
        // full particle argument string and parsed with the particle-type registry.
        boolean hasArguments = name.split("\\s+", 2).length > 1;
        if (hasArguments) {
            try {
                return class_2223.method_9418(new StringReader(name), class_7923.field_41180.method_46771());
            } catch (CommandSyntaxException ignored) {
                return null;
            }
        }

        // A bare id like "dust" gains the default namespace and becomes "minecraft:dust", so short
        // and full names hit the same branches.
        String particleId = normalizeParticleId(name);
        if (BLOCK.equals(particleId)) {
            return new class_2388(class_2398.field_11217, blockState);
        }
        if (FALLING_DUST.equals(particleId)) {
            return new class_2388(class_2398.field_11206, blockState);
        }
        if (DUST.equals(particleId)) {
            // Without a configured colour, dust defaults to an orange tint of (1, 0.35, 0.1).
            float[] color = colorOrDefault(particle.getColor(), 1F, 0.35F, 0.1F);
            return new class_2390(new Vector3f(color[0], color[1], color[2]), positiveScale(particle));
        }
        if (DUST_COLOR_TRANSITION.equals(particleId)) {
            float[] color = colorOrDefault(particle.getColor(), 1F, 0.35F, 0.1F);
            Vector3f fromColor = new Vector3f(color[0], color[1], color[2]);
            // The end colour is a quarter of the start colour, so the default (1, 0.35, 0.1) fades
            // towards (0.25, 0.0875, 0.025).
            Vector3f toColor = new Vector3f(color[0] * 0.25F, color[1] * 0.25F, color[2] * 0.25F);
            return new class_5743(fromColor, toColor, positiveScale(particle));
        }
        if (ITEM.equals(particleId)) {
            // 不带参数的物品粒子不生成
            return null;
        }

        // Any other bare id goes through the same argument parser; a syntax error gives null, and
        // the definition then spawns nothing.
        try {
            return class_2223.method_9418(new StringReader(name), class_7923.field_41180.method_46771());
        } catch (CommandSyntaxException ignored) {
            return null;
        }
    }

    private static String normalizeParticleId(String particleName) {
        String firstToken = particleName.split("\\s+", 2)[0];
        // An id that cannot be parsed is returned as its raw first token, which then matches none
        // of the built-in ids.
        class_2960 id = class_2960.method_12829(firstToken);
        if (id == null) {
            return firstToken;
        }
        return id.toString();
    }

    private static float positiveScale(HitSurfaceParticle particle) {
        Float scale = particle.getScale();
        // A missing scale means 1, and a negative scale is raised to 0.
        return scale == null ? 1F : Math.max(scale, 0F);
    }

    private static float[] colorOrDefault(@Nullable String color, float red, float green, float blue) {
        if (StringUtils.isBlank(color)) {
            return new float[]{red, green, blue};
        }
        return ColorHex.colorTextToRbgFloatArray(color);
    }

    private static void applyParticleOverrides(class_703 particle, HitSurfaceParticle hitSurfaceParticle) {
        // The lifetime is applied to every created particle, while colour and scale are applied
        // only when the definition sets them.
        particle.method_3077(hitSurfaceParticle.getLifeTime());
        String color = hitSurfaceParticle.getColor();
        if (StringUtils.isNotBlank(color)) {
            float[] rgb = ColorHex.colorTextToRbgFloatArray(color);
            particle.method_3084(rgb[0], rgb[1], rgb[2]);
        }
        Float scale = hitSurfaceParticle.getScale();
        // Dust types already carry their scale in their options, so the scale is not applied a
        // second time to the spawned particle.
        if (scale != null && scale > 0F && !usesScaleInParticleOptions(hitSurfaceParticle)) {
            particle.method_3087(scale);
        }
    }

    private static boolean usesScaleInParticleOptions(HitSurfaceParticle particle) {
        String name = particle.getName();
        if (StringUtils.isBlank(name)) {
            return false;
        }
        String particleId = normalizeParticleId(name.trim());
        return DUST.equals(particleId) || DUST_COLOR_TRANSITION.equals(particleId);
    }

    private static class_243 randomPosition(class_5819 random, class_243 hitVec, class_2350 face, float surfaceOffset, float randomOffset) {
        class_243 normal = class_243.method_24954(face.method_10163());
        // Each axis gets a Gaussian jitter scaled by randomOffset, so most samples fall within
        // about one randomOffset of the pushed-out point; zero skips the sampling.
        double rx = randomOffset == 0F ? 0D : random.method_43059() * randomOffset;
        double ry = randomOffset == 0F ? 0D : random.method_43059() * randomOffset;
        double rz = randomOffset == 0F ? 0D : random.method_43059() * randomOffset;
        // Pushing along the face normal by surfaceOffset keeps particles from starting inside the
        // block, e.g. 0.03 above a top face.
        return hitVec.method_1019(normal.method_1021(surfaceOffset)).method_1031(rx, ry, rz);
    }

    private static class_243 randomVelocity(class_5819 random, class_2350 face, float normalSpeed, float randomSpeed, float spreadAngle) {
        // Builds an orthonormal basis around the face normal, then tilts the normal by Gaussian
        // amounts along the two perpendicular axes.
        class_243 normal = class_243.method_24954(face.method_10163()).method_1029();
        // For up or down faces the cross product with the up vector would be zero, so the x axis
        // is used as the tangent instead.
        class_243 tangent = Math.abs(normal.field_1351) > 0.9D ? new class_243(1D, 0D, 0D) : normal.method_1036(new class_243(0D, 1D, 0D)).method_1029();
        class_243 bitangent = normal.method_1036(tangent).method_1029();
        // The spread angle becomes a tangent ratio, so 30 degrees gives about 0.577 as the
        // standard deviation of the tilt per axis.
        double spread = Math.tan(Math.toRadians(spreadAngle));
        class_243 cone = normal
                .method_1019(tangent.method_1021(random.method_43059() * spread))
                .method_1019(bitangent.method_1021(random.method_43059() * spread))
                .method_1029()
                .method_1021(normalSpeed);
        // An isotropic Gaussian term is added after the cone velocity has been scaled to
        // normalSpeed, so randomSpeed loosens the cone without changing its main direction.
        class_243 randomVector = new class_243(random.method_43059(), random.method_43059(), random.method_43059())
                .method_1021(randomSpeed);
        return cone.method_1019(randomVector);
    }
}
