package com.tacz.guns.client.event;

import cn.syvenia.simplebedrockmodel.api.event.ViewportEvent;
import cn.syvenia.tacz.api.event.ComputeFovModifierEvent;

import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.event.BeforeRenderHandEvent;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.render.scope.ScopePipRenderer;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The camera while a gun is held: the gun animation's camera movement on the level and against it
 * on the hands, the camera kick of the local player's shots, and the field of view while aiming.
 */
public final class CameraSetupEvent {
    /** How long the camera takes to settle back after a shot's kick (ms). */
    static final long RECOIL_RETURN_MS = 200;
    /** The magnification of a gun's own sights (no scope or sight fitted) when aiming fully. */
    static final float AIM_MAGNIFICATION = 1.25F;
    /** The bone of a gun animation that moves the camera: its x, y and z rotation are the pitch, yaw and roll. */
    public static final String CAMERA_NODE = "camera";
    /** Pitch, yaw and roll (degrees) of the camera node of the gun's current animation frame. */
    private static float animationPitch, animationYaw, animationRoll;
    private static long shootTimestamp = -1L;
    private static float recoilPitch;
    private static double gunModelWorldFov = 70.0;

    private CameraSetupEvent() {
    }

    /** The gun animation sets where its camera node points this frame. */
    public static void setCameraAnimation(float pitch, float yaw, float roll) {
        animationPitch = pitch;
        animationYaw = yaw;
        animationRoll = roll;
    }

    public static void applyLevelCameraAnimation(ViewportEvent.ComputeCameraAngles event) {
        if (!holdsGun()) {
            return;
        }
        event.setPitch(event.getPitch() + animationPitch);
        event.setYaw(event.getYaw() + animationYaw);
        event.setRoll(event.getRoll() + animationRoll);
    }

    /** The hands turn back by the camera animation, so the gun stays where the animation holds it. */
    public static void applyItemInHandCameraAnimation(BeforeRenderHandEvent event) {
        if (!holdsGun() || event.getPoseStack() == null) {
            return;
        }
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(-animationRoll));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(-animationPitch));
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(-animationYaw));
    }

    /** A shot of the local player records its kick: the strength its recoil pushes the player with. */
    public static void initialCameraRecoilPost(GunFirePostEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!event.getLogicalSide().isClient() || player == null || event.getShooter() != player) {
            return;
        }
        ItemStack stack = event.getGunItemStack();
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) {
            return;
        }
        TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).ifPresent(index -> {
            boolean crawling = IClientPlayerGunOperator.fromLocalPlayer(player).isCrawl();
            recoilPitch = (float) IGunOperator.getRecoilPushStrength(player, index.getGunData(), crawling);
            shootTimestamp = GunTime.nowMillis();
        });
    }

    /** The camera is kicked up by the last shot's recoil, settling back over {@link #RECOIL_RETURN_MS}. */
    public static void applyCameraRecoil(ViewportEvent.ComputeCameraAngles event) {
        if (shootTimestamp < 0 || !GunTime.isWithin(shootTimestamp, RECOIL_RETURN_MS)) {
            return;
        }
        float left = 1.0F - (GunTime.nowMillis() - shootTimestamp) / (float) RECOIL_RETURN_MS;
        event.setPitch(event.getPitch() - recoilPitch * Mth.clamp(left, 0.0F, 1.0F));
    }

    /** Aiming narrows the field of view up to the sights' magnification, which is the world view's zoom. */
    public static void applyScopeMagnification(ViewportEvent.ComputeFov event) {
        float progress = aimingProgress((float) event.getPartialTick());
        float zoom = progress > 0 ? Mth.lerp(progress, 1.0F, sightMagnification(event.getFOV())) : 1.0F;
        ScopePipRenderer.setWorldZoom(zoom);
        event.setFOV(event.getFOV() / zoom);
    }

    /**
     * The magnification of the held gun's scope or sight (the chosen variant's when it is one, else
     * the attachment's own) at the zoom level the zoom key has stepped to: the field of view of the
     * level's view against the frame's, times the level's zoom. The levels are the zoom entries, or
     * the views when there is no zoom.
     */
    private static float sightMagnification(double fov) {
        ItemStack gun = Minecraft.getInstance().player.getMainHandItem();
        IGun iGun = IGun.getIGunOrNull(gun);
        ItemStack scope = iGun.getAttachment(gun, AttachmentType.SCOPE);
        if (scope.isEmpty()) scope = iGun.getBuiltinAttachment(gun, AttachmentType.SCOPE);
        IAttachment attachment = IAttachment.getIAttachmentOrNull(scope);
        ClientAttachmentVariantIndex variant = TimelessAPI.getClientAttachmentVariantIndex(scope).orElse(null);
        ClientAttachmentIndex index = attachment == null ? null
                : TimelessAPI.getClientAttachmentIndex(attachment.getAttachmentId(scope)).orElse(null);
        float[] viewsFov, zoom;
        int[] views;
        if (variant != null && (variant.isScope() || variant.isSight())) {
            viewsFov = variant.getViewsFov();
            views = variant.getViews();
            zoom = variant.getZoom();
        } else if (index != null && (index.isScope() || index.isSight())) {
            viewsFov = index.getViewsFov();
            views = index.getViews();
            zoom = index.getZoom();
        } else {
            return AIM_MAGNIFICATION;
        }
        int level = Math.floorMod(IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).getDataHolder().clientZoomLevel,
                zoom != null && zoom.length > 0 ? zoom.length : views.length);
        float viewFov = viewsFov[Mth.clamp(views[Math.min(level, views.length - 1)] - 1, 0, viewsFov.length - 1)];
        float levelZoom = zoom != null && level < zoom.length ? zoom[level] : 1.0F;
        return (viewFov > 0 ? (float) fov / viewFov : 1.0F) * levelZoom;
    }

    /** Keeps the frame's level field of view, which the first-person gun model is scaled against. */
    public static void applyGunModelFovModifying(ViewportEvent.ComputeFov event) {
        if (holdsGun()) {
            gunModelWorldFov = event.getFOV();
        }
    }

    /** While aiming, the movement (sprint, speed) change of the field of view fades out. */
    public static void onComputeMovementFov(ComputeFovModifierEvent event) {
        if (event.getPlayer() != Minecraft.getInstance().player) {
            return;
        }
        float progress = aimingProgress(1.0F);
        if (progress > 0) {
            event.setNewFovModifier(Mth.lerp(progress, event.getNewFovModifier(), 1.0F));
        }
    }

    public static void resetTimestamp() {
        shootTimestamp = -1L;
        recoilPitch = 0;
    }

    private static boolean holdsGun() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && IGun.mainHandHoldGun(player);
    }

    private static float aimingProgress(float partialTicks) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null || !IGun.mainHandHoldGun(player) ? 0
                : IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTicks);
    }
}
