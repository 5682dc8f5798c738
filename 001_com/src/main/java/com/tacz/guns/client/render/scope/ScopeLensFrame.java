/*
 * Decides once per frame which scope lens the post effect draws, and packs that lens's settings
 * for the shader. beginFrame starts from the lens the mask renderer saw last frame and drops it
 * when any gate fails. It then tells the heat capture whether to run. current later confirms that
 * this frame's mask reports the same lens object, and uniforms turns the lens into sixteen shader
 * values. The shared static expected field means beginFrame must run before needsHeat or current
 * in each frame.
 */
package com.tacz.guns.client.render.scope;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.config.client.RenderConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** Per-frame lens state. */
final class ScopeLensFrame {
    /** Lens taken from the last frame's mask at frame start, or null when no lens applies. */
    @Nullable
    static ScopeLensConfig expected;

    /**
     * When true, beginFrame clears expected whatever the other conditions say, so every frame runs
     * without a lens.
     */
    static boolean disabled;

    private ScopeLensFrame() {
    }

    static void beginFrame(Minecraft mc) {
        // Starting from last frame's lens lets the heat capture be set up before this frame's mask
        // is drawn; current rejects the lens if the mask turns out different.
        expected = ScopeMaskRenderer.lensLastFrame;
        // Any one of these voids the lens: a feature toggle off, no player or level, a camera on
        // another entity, a third-person view, a shader pack that disables the mask, or aiming
        // progress at or below 0.001.
        if (expected != null
                && (disabled
                || !RenderConfig.EXPERIMENTAL_SCOPE_LENS.get()
                || !RenderConfig.SCOPE_MASK_ENABLE.get()
                || mc.player == null
                || mc.level == null
                || mc.getCameraEntity() != mc.player
                || !mc.options.getCameraType().isFirstPerson()
                || IrisCompat.shouldDisableScopeMaskUnderShaderPack()
                || IClientPlayerGunOperator.fromLocalPlayer(mc.player)
                        .getClientAimingProgress(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false)) <= 0.001F)) {
            expected = null;
        }
        // Runs on every frame, lens or not, so the capture's per-frame state is reset each time.
        ScopeThermalCapture.beginFrame(needsHeat());
    }

    /** Whether this frame needs the heat capture pass. */
    static boolean needsHeat() {
        // Both a thermal vision mode and the global thermal toggle are required; a night vision
        // lens gives false.
        return expected != null
                && expected.getVisionMode().isThermal()
                && RenderConfig.SCOPE_THERMAL_ENABLE.get();
    }

    /** The lens drawn this frame, or null when no lens fits this frame's mask. */
    @Nullable
    static ScopeLensConfig current() {
        // The check uses ==, so the lens must be the very object chosen at frame start; a swapped
        // lens, or a frame with no mask or bounds, yields null.
        return ScopeMaskRenderer.hasMaskThisFrame()
                && ScopeMaskRenderer.hasMaskBounds()
                && ScopeMaskRenderer.lensThisFrame == expected
                ? expected : null;
    }

    /**
     * Fills a Matrix4f in the argument order of set: distortion, aberration, edge width, vignette
     * strength and width, vision gain and noise, time, three tint factors, mode ordinal, then mask
     * center and half-size.
     */
    static Matrix4f uniforms(ScopeLensConfig lens, boolean heatReady) {
        // Bounds map from NDC to texture space: center is 0.5 + (a + b) * 0.25 and half-size is (b
        // - a) * 0.25, so NDC -0.5..0.5 gives center 0.5 and half-size 0.25.
        float[] bounds = ScopeMaskRenderer.maskBoundsNdc();
        // Each tint channel is 1 - s + s * c / 255, blending white toward the tint; with strength
        // 0.5, a channel of 255 gives 1.0 and a channel of 0 gives 0.5.
        int tint = lens.getTint();
        float strength = lens.getTintStrength();
        ScopeVisionMode mode = lens.getVisionMode();
        // A thermal lens whose heat image isn't ready is sent as NORMAL, so the shader gets the
        // optical mode for that frame.
        if (mode.isThermal() && !heatReady) {
            mode = ScopeVisionMode.NORMAL;
        }
        // The time value is milliseconds modulo 60000 divided by 1000, a seconds count from 0 to
        // just under 60 that wraps each minute.
        return new Matrix4f().set(
                lens.getDistortion(),
                lens.getAberration(),
                lens.getEdgeWidth(),
                lens.getVignetteStrength(),
                lens.getVignetteWidth(),
                lens.getVisionGain(),
                lens.getVisionNoise(),
                Util.getMillis() % 60_000L / 1000.0F,
                1.0F - strength + strength * (tint >> 16 & 255) / 255.0F,
                1.0F - strength + strength * (tint >> 8 & 255) / 255.0F,
                1.0F - strength + strength * (tint & 255) / 255.0F,
                mode.ordinal(),
                0.5F + (bounds[0] + bounds[2]) * 0.25F,
                0.5F + (bounds[1] + bounds[3]) * 0.25F,
                (bounds[2] - bounds[0]) * 0.25F,
                (bounds[3] - bounds[1]) * 0.25F);
    }
}
