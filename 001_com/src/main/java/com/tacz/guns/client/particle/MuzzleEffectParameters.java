package com.tacz.guns.client.particle;

import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleMolangEnvironment;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;
import com.tacz.guns.resource.pojo.data.SmokeDirectionData;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * One shot's muzzle effect: the flash and smoke effect ids per perspective (null: none), the flash
 * scale and light, and the smoke's speed, size, count and directions, after the muzzle attachment's
 * flash hider, smoke hider and silencer.
 */
public record MuzzleEffectParameters(@Nullable Identifier firstFlash, @Nullable Identifier firstSmoke,
                                     @Nullable Identifier thirdFlash, @Nullable Identifier thirdSmoke,
                                     float flashScale, int flashLight, boolean smokeEnabled, float smokeSpeed,
                                     float smokeSize, float smokeCount,
                                     @Nullable SmokeDirectionData.Config smokeDirection) {
    private static final float DEFAULT_SMOKE_COUNT = 15.0F;
    private static final float DEFAULT_SMOKE_SIZE = 1.0F;

    public static MuzzleEffectParameters resolve(MuzzleFlash flash, @Nullable AttachmentData data, boolean silenced) {
        boolean flashHider = data != null && data.hasFlashHider();
        float flashHiderScale = flashHider ? data.getFlashHider() : 1.0F;
        float smokeScale = data != null ? data.getSmokeHider() : 1.0F;
        float flashScale = flash.getScale() * flashHiderScale;
        // A silencer without a flash hider leaves no open flame.
        if (silenced && !flashHider) {
            flashScale = 0.0F;
        }
        int light = Math.clamp((int) Math.ceil(flash.getFlashLightLevel() * flashHiderScale), 0, 15);
        SmokeDirectionData.Config direction = data != null && data.getSmokeDirectionConfig() != null
                ? data.getSmokeDirectionConfig() : flash.getSmokeDirectionConfig();
        return new MuzzleEffectParameters(flash.getFirstPersonFlashId(), flash.getFirstPersonSmokeId(),
                flash.getThirdPersonFlashId(), flash.getThirdPersonSmokeId(), flashScale, light,
                flash.getScale() * smokeScale > 0,
                flash.getInitialSpeedScale() * (data != null ? data.getSmokeSpeedScale() : 1.0F),
                scaled(flash.getSmokeScale(), DEFAULT_SMOKE_SIZE, smokeScale),
                scaled(flash.getSmokeParticleCount(), DEFAULT_SMOKE_COUNT, data != null ? data.getSmokeCountScale() : 1.0F),
                direction);
    }

    /** A scale of exactly 1 keeps the gun's value (0 meaning the default); another scale applies to the default when unset. */
    private static float scaled(float gunValue, float fallback, float scale) {
        if (scale == 1.0F) return gunValue;
        return (gunValue > 0 ? gunValue : fallback) * scale;
    }

    public boolean hasFlash() {
        return flashScale > 0;
    }

    /** Variables a flash effect's Molang reads. */
    public void bindFlash(ParticleMolangEnvironment environment) {
        environment.setVariable("muzzle_scale", flashScale);
        environment.setVariable("muzzle_speed", smokeSpeed);
    }

    /** Variables a smoke effect's Molang reads: size, speed, count and up to four directions. */
    public void bindSmoke(ParticleMolangEnvironment environment) {
        environment.setVariable("smoke_size", smokeSize == 0 ? DEFAULT_SMOKE_SIZE : smokeSize);
        environment.setVariable("smoke_vel", smokeSpeed);
        environment.setVariable("smoke_count", smokeCount == 0 ? DEFAULT_SMOKE_COUNT : smokeCount);
        int count = smokeDirection == null ? 0 : Math.min(4, smokeDirection.directions().length);
        environment.setVariable("smoke_dir_n", count);
        environment.setVariable("smoke_spread", smokeDirection == null ? 0 : smokeDirection.spread());
        environment.setVariable("smoke_angle_mode", smokeDirection != null && smokeDirection.angleMode() ? 1 : 0);
        for (int i = 0; i < count; i++) {
            float[] d = smokeDirection.directions()[i];
            environment.setVariable("smoke_dir" + i + "_x", d[0]);
            environment.setVariable("smoke_dir" + i + "_y", d[1]);
            environment.setVariable("smoke_dir" + i + "_z", d[2]);
        }
    }
}
