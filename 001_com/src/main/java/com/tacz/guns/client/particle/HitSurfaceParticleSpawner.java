/*
 * Spawns client-side particles where a bullet hits a block face, once the hit-particle setting is
 * on and the hit is within the configured range of the local player. `spawn` first emits
 * block-chip particles, then, if extra particles are enabled, emits the gun's (or else the ammo's)
 * configured surface particles under a shared per-hit budget. Each particle's start position is
 * pushed off the surface along the face normal. Its velocity is drawn from a cone around that
 * normal plus random jitter. Configured particles are parsed from their name, and then their
 * lifetime, alpha, colour and scale are overridden.
 */
package com.tacz.guns.client.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.init.ModParticles;
import com.tacz.guns.util.ColorHex;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.StringUtils;

public final class HitSurfaceParticleSpawner {
    private static final int MAX_BLOCK_PARTICLE_COUNT = 32;
    private static final int MAX_DISPLAY_PARTICLE_COUNT_PER_HIT = 64;
    private static final float DEFAULT_SURFACE_OFFSET = 0.03F;
    private static final float DEFAULT_RANDOM_OFFSET = 0.01F;
    private static final int DEFAULT_BLOCK_PARTICLE_COUNT = 3;
    private static final float DEFAULT_BLOCK_NORMAL_SPEED = 0.14F;
    private static final float DEFAULT_BLOCK_RANDOM_SPEED = 0.015F;
    private static final float DEFAULT_BLOCK_SPREAD_ANGLE = 30.0F;

    private static final String DUST = "minecraft:dust";
    private static final String DUST_COLOR_TRANSITION = "minecraft:dust_color_transition";
    private static final String BLOCK = "minecraft:block";
    private static final String FALLING_DUST = "minecraft:falling_dust";
    private static final String ITEM = "minecraft:item";

    private HitSurfaceParticleSpawner() {
    }

    static void spawn(ClientLevel level, Vec3 hitPos, Direction face, BlockState blockState, @Nullable ClientAmmoIndex ammo, @Nullable GunDisplayInstance gun, boolean customEffectVisible) {
        if (!RenderConfig.HIT_PARTICLE_ENABLE.get() || !isCloseEnough(hitPos)) {
            return;
        }
        ParticleEngine particleEngine = Minecraft.getInstance().particleEngine;
        RandomSource random = level.getRandom();
        Vec3 normal = face.getUnitVec3();

        // Block particles come before the extra-particle setting is checked, so they still appear
        // when only extras are disabled.
        spawnBlockParticles(particleEngine, random, blockState, hitPos, normal, customEffectVisible, ammo == null ? null : ammo.getHitBlockParticleCount());

        if (!RenderConfig.HIT_EXTRA_PARTICLE_ENABLE.get()) {
            return;
        }

        // The gun's list wins whenever it is non-null, even if it is empty; the ammo's list is
        // only a fallback for a null gun list.
        List<HitSurfaceParticle> hitParticles = gun == null ? null : gun.getHitSurfaceParticles();
        if (hitParticles == null && ammo != null) {
            hitParticles = ammo.getHitSurfaceParticles();
        }
        if (hitParticles == null) {
            return;
        }

        int remainingParticles = MAX_DISPLAY_PARTICLE_COUNT_PER_HIT;
        // Walks at most 64 entries and stops early once the shared budget of 64 particles is used
        // up. Null entries are skipped but still use up an index.
        for (int i = 0; i < Math.min(hitParticles.size(), MAX_DISPLAY_PARTICLE_COUNT_PER_HIT) && remainingParticles > 0; i++) {
            HitSurfaceParticle hitParticle = hitParticles.get(i);
            if (hitParticle == null) {
                continue;
            }
            remainingParticles -= spawnDisplayParticle(particleEngine, random, blockState, hitPos, normal, hitParticle, remainingParticles, level);
        }
    }

    private static boolean isCloseEnough(Vec3 hitPos) {
        int maxDistance = RenderConfig.HIT_PARTICLE_MAX_DISTANCE.get();
        // A limit of zero or less turns the distance check off. A limit of 32, for example,
        // compares against 1024 squared blocks. With no local player the hit counts as too far.
        if (maxDistance <= 0) {
            return true;
        }
        Player player = Minecraft.getInstance().player;
        double maxDistanceSquared = (double) maxDistance * maxDistance;
        return player != null && player.distanceToSqr(hitPos) <= maxDistanceSquared;
    }

    private static void spawnBlockParticles(ParticleEngine particleEngine, RandomSource random, BlockState blockState, Vec3 hitPos, Vec3 normal, boolean customEffectVisible, @Nullable Integer configuredCount) {
        // A null count falls back to 3, and a configured count is capped at 32. A count of zero or
        // less spawns nothing.
        int count = configuredCount == null ? DEFAULT_BLOCK_PARTICLE_COUNT : Math.min(configuredCount, MAX_BLOCK_PARTICLE_COUNT);
        if (count <= 0) {
            return;
        }

        // When the custom effect is visible, every chip becomes a lava particle instead of a
        // fragment of the hit block.
        ParticleOptions particleOptions = customEffectVisible ? ParticleTypes.LAVA : new BlockParticleOption(ParticleTypes.BLOCK, blockState);
        for (int i = 0; i < count; i++) {
            Vec3 position = randomPosition(random, hitPos, normal, DEFAULT_SURFACE_OFFSET, DEFAULT_RANDOM_OFFSET);
            Vec3 velocity = randomVelocity(random, normal, DEFAULT_BLOCK_NORMAL_SPEED, DEFAULT_BLOCK_RANDOM_SPEED, DEFAULT_BLOCK_SPREAD_ANGLE);
            particleEngine.createParticle(particleOptions, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z);
        }
    }

    private static int spawnDisplayParticle(ParticleEngine particleEngine, RandomSource random, BlockState blockState, Vec3 hitPos, Vec3 normal, HitSurfaceParticle hitParticle, int remainingBudget, ClientLevel level) {
        ParticleOptions particleOptions = parseParticle(level, blockState, hitParticle);
        // Unparseable names and bullet-hole particles spawn nothing and return 0, so they cost no
        // budget.
        if (particleOptions == null || particleOptions.getType() == ModParticles.BULLET_HOLE) {
            return 0;
        }
        if (remainingBudget <= 0) {
            return 0;
        }
        // The returned count is charged to the budget even when the engine creates no particle for
        // an attempt.
        int count = Math.min(randomCount(random, hitParticle), remainingBudget);
        for (int i = 0; i < count; i++) {
            Vec3 position = randomPosition(random, hitPos, normal, hitParticle.getSurfaceOffset(), hitParticle.getRandomOffset());
            Vec3 velocity = randomVelocity(random, normal, hitParticle.getNormalSpeed(), hitParticle.getRandomSpeed(), hitParticle.getSpreadAngle());
            Particle particle = particleEngine.createParticle(particleOptions, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z);
            if (particle != null) {
                applyParticleOverrides(particle, hitParticle);
            }
        }
        return count;
    }

    private static int randomCount(RandomSource random, HitSurfaceParticle hitParticle) {
        int min = hitParticle.getCountMin();
        int max = hitParticle.getCountMax();
        // Reversed bounds are swapped. For min 2 and max 5 the result is 2 plus nextInt(4), which
        // lies in 2..5.
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        if (max == min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    private static @Nullable ParticleOptions parseParticle(ClientLevel level, BlockState blockState, HitSurfaceParticle hitParticle) {
        String name = hitParticle.getName();
        if (StringUtils.isBlank(name)) {
            return null;
        }

        String particleName = name.trim();
        // A brace or space means the name carries inline options, so the whole string goes
        // straight to the command particle parser.
        boolean commandSyntax = particleName.indexOf('{') >= 0 || particleName.indexOf(' ') >= 0;
        if (commandSyntax) {
            try {
                return ParticleArgument.readParticle(new StringReader(particleName), level.registryAccess());
            } catch (CommandSyntaxException ignored) {
                return null;
            }
        }

        // The ids listed here are special-cased. Block and falling dust take the hit block's
        // state, dust types are built from the entry's colour and scale, and item yields nothing.
        // Any other id goes to the command parser.
        String normalizedName = normalizeParticleId(particleName);
        if (BLOCK.equals(normalizedName)) {
            return new BlockParticleOption(ParticleTypes.BLOCK, blockState);
        }
        if (FALLING_DUST.equals(normalizedName)) {
            return new BlockParticleOption(ParticleTypes.FALLING_DUST, blockState);
        }
        if (DUST.equals(normalizedName)) {
            return new DustParticleOptions(dustColor(hitParticle), positiveScale(hitParticle));
        }
        if (DUST_COLOR_TRANSITION.equals(normalizedName)) {
            int fromColor = dustColor(hitParticle);
            // Fade towards a quarter-brightness version of the start color
            int toColor = (fromColor & 0xFCFCFC) >>> 2;
            return new DustColorTransitionOptions(fromColor, toColor, positiveScale(hitParticle));
        }
        if (ITEM.equals(normalizedName)) {
            return null;
        }

        try {
            return ParticleArgument.readParticle(new StringReader(particleName), level.registryAccess());
        } catch (CommandSyntaxException ignored) {
            return null;
        }
    }

    private static String normalizeParticleId(String name) {
        // Only the token before the first whitespace is kept. Identifier parsing adds the default
        // namespace, so "dust" compares equal to "minecraft:dust", and text that cannot be parsed
        // is compared as it is.
        String withoutOptions = name.split("\\s+", 2)[0];
        Identifier particleId = Identifier.tryParse(withoutOptions);
        return particleId == null ? withoutOptions : particleId.toString();
    }

    private static float positiveScale(HitSurfaceParticle hitParticle) {
        Float scale = hitParticle.getScale();
        // A missing scale means 1, and negative values are clamped to 0.
        return scale == null ? 1.0F : Math.max(scale, 0.0F);
    }

    private static int dustColor(HitSurfaceParticle hitParticle) {
        return StringUtils.isBlank(hitParticle.getColor()) ? 0xFF591A : ColorHex.colorTextToRbgInt(hitParticle.getColor());
    }

    private static void applyParticleOverrides(Particle particle, HitSurfaceParticle hitParticle) {
        // Lifetime is always applied, while alpha and colour are applied only to quad-based
        // particles.
        particle.setLifetime(hitParticle.getLifeTime());
        String color = hitParticle.getColor();
        if (particle instanceof SingleQuadParticle singleQuadParticle && hitParticle.getAlpha() != null) {
            singleQuadParticle.setAlpha(hitParticle.getAlpha());
        }
        if (particle instanceof SingleQuadParticle singleQuadParticle && StringUtils.isNotBlank(color)) {
            float[] rgb = ColorHex.colorTextToRbgFloatArray(color);
            singleQuadParticle.setColor(rgb[0], rgb[1], rgb[2]);
        }
        Float scale = hitParticle.getScale();
        // Dust types already received their scale through their options, so scaling them again
        // here would apply it twice.
        if (scale != null && scale > 0.0F && !usesScaleInParticleOptions(hitParticle)) {
            particle.scale(scale);
        }
    }

    private static boolean usesScaleInParticleOptions(HitSurfaceParticle hitParticle) {
        String name = hitParticle.getName();
        if (StringUtils.isBlank(name)) {
            return false;
        }
        String normalizedName = normalizeParticleId(name.trim());
        return DUST.equals(normalizedName) || DUST_COLOR_TRANSITION.equals(normalizedName);
    }

    private static Vec3 randomPosition(RandomSource random, Vec3 hitPos, Vec3 normal, float surfaceOffset, float randomOffset) {
        // A zero random offset skips the Gaussian draws and leaves the particle exactly on the
        // offset point.
        double randomX = randomOffset == 0.0F ? 0.0 : random.nextGaussian() * randomOffset;
        double randomY = randomOffset == 0.0F ? 0.0 : random.nextGaussian() * randomOffset;
        double randomZ = randomOffset == 0.0F ? 0.0 : random.nextGaussian() * randomOffset;
        return hitPos.add(normal.scale(surfaceOffset)).add(randomX, randomY, randomZ);
    }

    private static Vec3 randomVelocity(RandomSource random, Vec3 normal, float normalSpeed, float randomSpeed, float spreadAngle) {
        Vec3 baseNormal = normal.normalize();
        // When the normal is nearly vertical, crossing it with world up gives a near-zero vector,
        // so the x axis is used as the tangent instead.
        Vec3 tangent = Math.abs(baseNormal.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : baseNormal.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 bitangent = baseNormal.cross(tangent).normalize();
        // The spread is the tangent of the angle, so a 30° spread gives about 0.577: one standard
        // deviation of the sideways offset tilts the direction by about 30°.
        double spread = Math.tan(Math.toRadians(spreadAngle));
        Vec3 coneVelocity = baseNormal
                .add(tangent.scale(random.nextGaussian() * spread))
                .add(bitangent.scale(random.nextGaussian() * spread))
                .normalize()
                .scale(normalSpeed);
        Vec3 randomVelocity = new Vec3(
                random.nextGaussian(),
                random.nextGaussian(),
                random.nextGaussian()
        ).scale(randomSpeed);
        return coneVelocity.add(randomVelocity);
    }
}
