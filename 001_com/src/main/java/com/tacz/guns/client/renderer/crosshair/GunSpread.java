package com.tacz.guns.client.renderer.crosshair;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunFireModeAdjustData;
import com.tacz.guns.resource.pojo.data.gun.GunHeatData;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The client player's current accuracy spread as an on-screen radius: the held gun's
 * inaccuracy at the current stance (the attachment-modified cache value when present,
 * otherwise the gun data with the fire-mode adjustment), scaled by heat, and converted to GUI
 * pixels with the live camera projection.
 */
final class GunSpread {
    private GunSpread() {}

    static float radius(Minecraft mc, int scalePercent) {
        LocalPlayer player = mc.player;
        // No player or a zero scale: no spread.
        if (player == null || scalePercent == 0) {
            return 0f;
        }
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof IGun iGun)) {
            return 0f;
        }
        // A gun id with no client index gives no spread.
        GunData data = TimelessAPI.getClientGunIndex(iGun.getGunId(stack)).map(index -> index.getGunData()).orElse(null);
        if (data == null) {
            return 0f;
        }
        // The stance depends on the distance moved since the previous tick position.
        InaccuracyType stanceType = InaccuracyType.getInaccuracyType(
                player, () -> Math.sqrt(player.distanceToSqr(player.xOld, player.yOld, player.zOld)));
        // Prefer the attachment-modified inaccuracy; fall back to the gun data.
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        // When the cache has no value for this stance, the gun data is used below.
        Float spread = cache == null ? null
                : cache.getCacheOrDefault(GunProperties.INACCURACY, Map.of()).get(stanceType);
        if (spread == null) {
            spread = baseSpread(data.getInaccuracy(), stanceType, data.getFireModeAdjustData(iGun.getFireMode(stack)));
        }
        GunHeatData heatData = data.getHeatData();
        if (heatData != null) {
            spread = withHeat(spread, heatData, iGun.getHeatAmount(stack));
        }
        CameraRenderState camera = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        // Before the camera state is set up, the projection is not usable, so the spread is 0.
        if (!camera.initialized) {
            return 0f;
        }
        // GUI height is window pixels divided by GUI scale. For example, 1080 at scale 3 gives
        // 360.
        return pixels(spread, camera.projectionMatrix.m11(), (float) mc.getWindow().getHeight() / mc.getWindow().getGuiScale(), scalePercent);
    }

    /**
     * The gun's {@code inaccuracy} value at the player's current stance, modified by the
     * fire-mode adjust data and never below 0. 0 when the stance has no entry in the data.
     */
    static float baseSpread(@Nullable Map<InaccuracyType, Float> inaccuracy, InaccuracyType stanceType, @Nullable GunFireModeAdjustData adjust) {
        Float value = inaccuracy == null ? null : inaccuracy.get(stanceType);
        if (value == null) {
            return 0f;
        }
        float modifier = adjust == null
                ? 0f
                : (stanceType.isAim() ? adjust.getAimInaccuracy() : adjust.getOtherInaccuracy());
        // The clamp stops a negative fire-mode modifier from giving a negative spread.
        return Math.max(0f, value + modifier);
    }

    /**
     * Scales the spread by the heat multiplier, lerped from its minimum to its maximum as heat
     * rises.
     */
    static float withHeat(float inaccuracy, GunHeatData heatData, float currentHeat) {
        // This also catches a NaN max and avoids dividing by zero.
        if (!(heatData.getHeatMax() > 0f)) {
            return inaccuracy;
        }
        // For example, heat 50 of max 100, with multipliers 1 to 2, scales the spread by 1.5.
        float progress = Mth.clamp(currentHeat / heatData.getHeatMax(), 0f, 1f);
        return inaccuracy * Mth.lerp(progress, heatData.getMinInaccuracy(), heatData.getMaxInaccuracy());
    }

    /**
     * Converts a spread to GUI pixels using the vertical projection factor and the GUI-scaled
     * screen height, clamped to a third of that height; 0 when the result is not finite.
     */
    static float pixels(float deviation, float projM11, float windowHeightPx, int scalePercent) {
        // For example, deviation 1, m11 2, height 240 and scale 100 give about 4.13px.
        double px = deviation * 0.0172275 * projM11 * windowHeightPx * 0.5 * scalePercent / 100.0;
        // The clamp stops a large spread from covering the screen.
        return Double.isFinite(px) ? (float) Math.clamp(px, 0d, windowHeightPx / 3d) : 0f;
    }
}
