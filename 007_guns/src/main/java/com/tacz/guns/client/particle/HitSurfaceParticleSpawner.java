/*
 * Spawns client-side particles where a shot hits a block face. spawn first checks the hit-particle
 * config switch and the distance to the local player. It then emits a burst of block-fragment
 * particles, or lava particles for incendiary rounds, pushed out along the surface normal. If
 * extra particles are enabled, it looks up configured entries on the gun display, falling back to
 * the ammo index, and spawns each one from a single per-hit budget. Each entry name becomes
 * ParticleOptions through the vanilla particle parser or through special cases that use the struck
 * block state or a configured color.
 */
package com.tacz.guns.client.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;
import com.tacz.guns.client.util.ClientRegistryAccess;
import com.tacz.guns.compat.sable.SableCompat;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.ColorHex;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.StringUtils;
import org.joml.Vector3f;

public final class HitSurfaceParticleSpawner {
    /**
     * Upper bound on a block particle count taken from the ammo index. It does not apply to the
     * default count.
     */
    private static final int MAX_BLOCK_PARTICLE_COUNT = 32;
    /**
     * Total budget shared by all extra display entries of one hit. Only particles that were
     * actually created use it up.
     */
    private static final int MAX_DISPLAY_PARTICLE_COUNT_PER_HIT = 64;
    private static final float DEFAULT_SURFACE_OFFSET = 0.03f;
    private static final float DEFAULT_RANDOM_OFFSET = 0.01f;
    private static final int DEFAULT_BLOCK_PARTICLE_COUNT = 3;
    private static final float DEFAULT_BLOCK_NORMAL_SPEED = 0.14f;
    private static final float DEFAULT_BLOCK_RANDOM_SPEED = 0.015f;
    /**
     * Cone half-angle in degrees. tan(30°) ≈ 0.577 scales the sideways gaussian scatter in
     * randomVelocity.
     */
    private static final float DEFAULT_BLOCK_SPREAD_ANGLE = 30.0f;
    /**
     * These ids are compared against names after normalizeParticleId, so a bare "dust" matches
     * "minecraft:dust".
     */
    private static final String DUST = "minecraft:dust";
    private static final String DUST_COLOR_TRANSITION = "minecraft:dust_color_transition";
    private static final String BLOCK = "minecraft:block";
    private static final String FALLING_DUST = "minecraft:falling_dust";
    private static final String ITEM = "minecraft:item";

    private HitSurfaceParticleSpawner() {
    }

    /**
     * The id arguments are strings parsed as resource locations. An unparseable or unknown id only
     * removes that source of particles, because the lookups catch the exception and return null.
     */
    public static void spawn(ClientLevel level, Vec3 hitPos, Direction direction, BlockPos blockPos,
                             String ammoId, String gunId, String gunDisplayId, boolean incendiary) {
        if (!RenderConfig.HIT_PARTICLE_ENABLE.get() || !isCloseEnough(hitPos)) {
            return;
        }
        BlockState blockState = level.getBlockState(blockPos);
        ParticleEngine particleEngine = Minecraft.getInstance().particleEngine;
        RandomSource random = level.random;
        // A null count means the ammo is missing or its id failed to parse, and
        // spawnBlockParticles then uses the default of 3.
        Integer blockParticleCount = getAmmoBlockParticleCount(ammoId);
        // This normal drives both the spawn offsets and the velocity cone of every particle for
        // this hit.
        Vec3 normal = SableCompat.worldNormal(level, blockPos, direction);
        spawnBlockParticles(particleEngine, random, blockState, hitPos, normal, blockParticleCount, incendiary);
        if (!RenderConfig.HIT_EXTRA_PARTICLE_ENABLE.get()) {
            return;
        }
        List<HitSurfaceParticle> particles = getDisplayParticles(ammoId, gunId, gunDisplayId);
        if (particles == null || particles.isEmpty()) {
            return;
        }
        // Shared budget across all configured particle entries for a single hit
        int remainingCount = MAX_DISPLAY_PARTICLE_COUNT_PER_HIT;
        for (HitSurfaceParticle particle : particles) {
            // Worked example with a budget of 64: entries yielding 40 and then 30 particles spawn
            // 40, leaving 24. The second entry is capped at 24, which leaves 0, so the loop stops
            // before any later entries.
            remainingCount -= spawnDisplayParticle(particleEngine, random, blockState, hitPos, normal, particle, remainingCount);
            if (remainingCount <= 0) {
                return;
            }
        }
    }

    private static boolean isCloseEnough(Vec3 hitPos) {
        int maxDistance = RenderConfig.HIT_PARTICLE_MAX_DISTANCE.get();
        // A maximum distance of zero or less turns the distance check off.
        if (maxDistance <= 0) {
            return true;
        }
        Player player = Minecraft.getInstance().player;
        double maxDistanceSqr = (double) maxDistance * (double) maxDistance;
        // Comparing squared distances avoids a square root. The casts to double keep large
        // configured values from overflowing int. With no local player, nothing spawns.
        return player != null && player.distanceToSqr(hitPos) <= maxDistanceSqr;
    }

    private static void spawnBlockParticles(ParticleEngine particleEngine, RandomSource random, BlockState blockState,
                                            Vec3 hitPos, Vec3 normal, @Nullable Integer configuredCount,
                                            boolean incendiary) {
        // A configured count of 100 becomes 32. A count of zero or below passes through min and is
        // rejected by the next check, so no block particles appear.
        int count = configuredCount == null ? DEFAULT_BLOCK_PARTICLE_COUNT : Math.min(configuredCount, MAX_BLOCK_PARTICLE_COUNT);
        if (count <= 0) {
            return;
        }
        // Incendiary hits swap the fragments for lava particles but keep the same count and
        // motion.
        ParticleOptions options = incendiary ? ParticleTypes.LAVA : new BlockParticleOption(ParticleTypes.BLOCK, blockState);
        for (int i = 0; i < count; ++i) {
            Vec3 pos = randomPosition(random, hitPos, normal, DEFAULT_SURFACE_OFFSET, DEFAULT_RANDOM_OFFSET);
            Vec3 speed = randomVelocity(random, normal, DEFAULT_BLOCK_NORMAL_SPEED, DEFAULT_BLOCK_RANDOM_SPEED, DEFAULT_BLOCK_SPREAD_ANGLE);
            particleEngine.createParticle(options, pos.x, pos.y, pos.z, speed.x, speed.y, speed.z);
        }
    }

    @Nullable
    private static Integer getAmmoBlockParticleCount(String ammoId) {
        try {
            // Any exception, including a malformed id thrown by parse, gives null, and the caller
            // then falls back to the default count.
            return TimelessAPI.getClientAmmoIndex(ResourceLocation.parse(ammoId))
                    .map(ammoIndex -> ammoIndex.getHitBlockParticleCount())
                    .orElse(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    private static List<HitSurfaceParticle> getDisplayParticles(String ammoId, String gunId, String gunDisplayId) {
        try {
            ResourceLocation gunDisplayLocation = ResourceLocation.parse(gunDisplayId);
            ResourceLocation gunLocation = ResourceLocation.parse(gunId);
            Optional<GunDisplayInstance> gunDisplay = TimelessAPI.getGunDisplay(gunDisplayLocation, gunLocation);
            // Any non-null gun display list wins, even an empty one. In that case the ammo entries
            // are never consulted and spawn returns without extra particles.
            if (gunDisplay.isPresent() && gunDisplay.get().getHitSurfaceParticles() != null) {
                return gunDisplay.get().getHitSurfaceParticles();
            }
            return TimelessAPI.getClientAmmoIndex(ResourceLocation.parse(ammoId))
                    .map(ammoIndex -> ammoIndex.getHitSurfaceParticles())
                    .orElse(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static int spawnDisplayParticle(ParticleEngine particleEngine, RandomSource random, BlockState blockState,
                                            Vec3 hitPos, Vec3 normal, HitSurfaceParticle particle, int maxCount) {
        // The particle name is parsed before the budget check. An unparseable entry spawns nothing
        // and returns 0.
        ParticleOptions options = parseParticle(blockState, particle);
        if (options == null || maxCount <= 0) {
            return 0;
        }
        // The rolled count is clamped to the budget that remains. The return value counts only
        // non-null particles, so failed creations do not use up the budget.
        int count = Math.min(randomCount(random, particle), maxCount);
        int spawned = 0;
        for (int i = 0; i < count; ++i) {
            Vec3 pos = randomPosition(random, hitPos, normal, particle.getSurfaceOffset(), particle.getRandomOffset());
            Vec3 speed = randomVelocity(random, normal, particle.getNormalSpeed(), particle.getRandomSpeed(), particle.getSpreadAngle());
            Particle result = particleEngine.createParticle(options, pos.x, pos.y, pos.z, speed.x, speed.y, speed.z);
            if (result != null) {
                applyParticleOverrides(result, particle);
                ++spawned;
            }
        }
        return spawned;
    }

    private static int randomCount(RandomSource random, HitSurfaceParticle particle) {
        int min = particle.getCountMin();
        int max = particle.getCountMax();
        // Reversed bounds are swapped, so min 5 and max 2 behave as the range 2..5.
        if (max < min) {
            int swap = min;
            min = max;
            max = swap;
        }
        if (max == min) {
            return min;
        }
        // nextInt excludes its bound, hence the +1. For min 2 and max 5 this is nextInt(4), which
        // gives 2..5 inclusive.
        return min + random.nextInt(max - min + 1);
    }

    @Nullable
    private static ParticleOptions parseParticle(BlockState blockState, HitSurfaceParticle particle) {
        String name = particle.getName();
        if (StringUtils.isBlank(name)) {
            return null;
        }
        String trimmedName = name.trim();
        // Any whitespace after the id counts as arguments, for example "minecraft:dust 1 0 0 1".
        // Such names go straight to the vanilla parser, skipping the special cases and default
        // colors below. A syntax error skips the entry.
        boolean hasArguments = trimmedName.split("\\s+", 2).length > 1;
        if (hasArguments) {
            try {
                return ParticleArgument.readParticle(new StringReader(trimmedName), ClientRegistryAccess.registries());
            } catch (CommandSyntaxException ignored) {
                return null;
            }
        }
        // Without arguments, block-based and dust particles cannot be parsed as commands, so they
        // are built here instead.
        String particleId = normalizeParticleId(trimmedName);
        if (BLOCK.equals(particleId)) {
            // Block and falling dust particles take their texture from the struck block's state.
            return new BlockParticleOption(ParticleTypes.BLOCK, blockState);
        }
        if (FALLING_DUST.equals(particleId)) {
            return new BlockParticleOption(ParticleTypes.FALLING_DUST, blockState);
        }
        if (DUST.equals(particleId)) {
            // When no color is configured, the default RGB is (1.0, 0.35, 0.1), and the scale is
            // clamped to be non-negative.
            float[] color = colorOrDefault(particle.getColor(), 1.0f, 0.35f, 0.1f);
            return new DustParticleOptions(new Vector3f(color[0], color[1], color[2]), positiveScale(particle));
        }
        if (DUST_COLOR_TRANSITION.equals(particleId)) {
            float[] color = colorOrDefault(particle.getColor(), 1.0f, 0.35f, 0.1f);
            Vector3f fromColor = new Vector3f(color[0], color[1], color[2]);
            // The end color is a quarter of the start color. From (1.0, 0.35, 0.1) it fades to
            // (0.25, 0.0875, 0.025).
            Vector3f toColor = new Vector3f(color[0] * 0.25f, color[1] * 0.25f, color[2] * 0.25f);
            return new DustColorTransitionOptions(fromColor, toColor, positiveScale(particle));
        }
        // An item particle with no arguments has no item to show, so the entry is skipped.
        if (ITEM.equals(particleId)) {
            return null;
        }
        // Any other bare id goes to the vanilla parser, which reads it against the client
        // registries.
        try {
            return ParticleArgument.readParticle(new StringReader(trimmedName), ClientRegistryAccess.registries());
        } catch (CommandSyntaxException ignored) {
            return null;
        }
    }

    private static String normalizeParticleId(String particleName) {
        // Only the first token is examined. tryParse returns null for invalid characters, and the
        // raw token is then kept, which matches none of the constants.
        String firstToken = particleName.split("\\s+", 2)[0];
        ResourceLocation id = ResourceLocation.tryParse(firstToken);
        if (id == null) {
            return firstToken;
        }
        return id.toString();
    }

    private static float positiveScale(HitSurfaceParticle particle) {
        Float scale = particle.getScale();
        // A null scale means 1.0, and a negative one is clamped to 0.
        return scale == null ? 1.0f : Math.max(scale, 0.0f);
    }

    private static float[] colorOrDefault(@Nullable String color, float red, float green, float blue) {
        if (StringUtils.isBlank(color)) {
            return new float[]{red, green, blue};
        }
        return ColorHex.colorTextToRbgFloatArray(color);
    }

    private static void applyParticleOverrides(Particle result, HitSurfaceParticle particle) {
        // Every created particle has its lifetime replaced by the configured value.
        result.setLifetime(particle.getLifeTime());
        String color = particle.getColor();
        if (StringUtils.isNotBlank(color)) {
            float[] rgb = ColorHex.colorTextToRbgFloatArray(color);
            // A non-blank color is applied to every particle type after creation, including the
            // dust types, which also received it through their options.
            result.setColor(rgb[0], rgb[1], rgb[2]);
        }
        Float scale = particle.getScale();
        // The dust types already carry the scale in their options, so they are skipped here to
        // avoid scaling twice. A zero or negative scale leaves the particle unchanged.
        if (scale != null && scale > 0.0f && !usesScaleInParticleOptions(particle)) {
            result.scale(scale);
        }
    }

    /**
     * This uses the same normalization as parseParticle, so a dust name with arguments also counts
     * as dust here and skips the post-creation scale.
     */
    private static boolean usesScaleInParticleOptions(HitSurfaceParticle particle) {
        String name = particle.getName();
        if (StringUtils.isBlank(name)) {
            return false;
        }
        String particleId = normalizeParticleId(name.trim());
        return DUST.equals(particleId) || DUST_COLOR_TRANSITION.equals(particleId);
    }

    private static Vec3 randomPosition(RandomSource random, Vec3 hitPos, Vec3 normal, float surfaceOffset, float randomOffset) {
        // Each axis gets its own gaussian jitter with standard deviation randomOffset. A zero
        // offset skips the random draws entirely.
        double offsetX = randomOffset == 0.0f ? 0.0 : random.nextGaussian() * (double) randomOffset;
        double offsetY = randomOffset == 0.0f ? 0.0 : random.nextGaussian() * (double) randomOffset;
        double offsetZ = randomOffset == 0.0f ? 0.0 : random.nextGaussian() * (double) randomOffset;
        // Example: a hit at (0, 64, 0) with an upward normal and offset 0.03 spawns at (0, 64.03,
        // 0) plus jitter.
        return hitPos
                .add(normal.scale(surfaceOffset))
                .add(offsetX, offsetY, offsetZ);
    }

    private static Vec3 randomVelocity(RandomSource random, Vec3 normal, float normalSpeed, float randomSpeed, float spreadAngle) {
        // Normalizing makes normalSpeed the actual speed of the cone component.
        normal = normal.normalize();
        // Build a basis around the normal to scatter velocities inside a cone
        Vec3 tangent = Math.abs(normal.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : normal.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 bitangent = normal.cross(tangent).normalize();
        // Gaussian scatter on the two tangent axes is scaled by tan(spread). After renormalizing,
        // most directions stay within roughly that angle of the normal.
        double spread = Math.tan(Math.toRadians(spreadAngle));
        Vec3 cone = normal
                .add(tangent.scale(random.nextGaussian() * spread))
                .add(bitangent.scale(random.nextGaussian() * spread))
                .normalize()
                .scale(normalSpeed);
        // An added gaussian component, the same in every direction, blurs the cone. For block
        // particles its scale is 0.015 against a normal speed of 0.14.
        Vec3 randomVector = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).scale(randomSpeed);
        return cone.add(randomVector);
    }
}
