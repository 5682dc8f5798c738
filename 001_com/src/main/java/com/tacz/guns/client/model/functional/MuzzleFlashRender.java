package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.IFunctionalSubmitter;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.render.FlashMaterials;
import com.tacz.guns.client.render.light.SurfaceLights;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;
import com.tacz.guns.util.IlluminatedLights;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * The muzzle-flash node of a drawn gun. It records the barrel for surface lights, lets the native
 * effects extract the flash and smoke, and for legacy (non-renew) flashes draws the flash texture
 * for a moment after the local player's shot. {@link #isSelf} marks the local player's own gun.
 */
public final class MuzzleFlashRender {
    public static boolean isSelf;
    /** How long a legacy flash stays, in milliseconds. */
    private static final long LEGACY_FLASH_MILLIS = 50;
    private static long shootTimestamp = -1;

    private MuzzleFlashRender() {
    }

    /** The local player fired. */
    public static void onShoot() {
        shootTimestamp = GunTime.nowMillis();
    }

    public static void resetTimestamps() {
        shootTimestamp = -1;
    }

    public static boolean extract(ItemStack stack, IFunctionalSubmitter.ExtractionContext context) {
        SurfaceLights.muzzleLocator(stack, context.displayContext(), new Matrix4f(context.poseStack().last().pose()));
        if (NativeMuzzleEffects.extract(stack, context)) return true;
        MuzzleFlash flash = TimelessAPI.getGunDisplay(stack).map(display -> display.getMuzzleFlash()).orElse(null);
        if (flash == null || flash.isRenew() || flash.getTexture() == null || !isSelf
                || !GunTime.isWithin(shootTimestamp, LEGACY_FLASH_MILLIS)) return false;
        PoseStack pose = new PoseStack();
        pose.last().pose().set(context.poseStack().last().pose());
        pose.last().normal().set(context.poseStack().last().normal());
        float size = 0.5F * flash.getScale();
        var type = FlashMaterials.legacyStrip(flash.getTexture(),
                context.displayContext().firstPerson() && ScopeBodyRenderTypes.maskReadyForViewmodel(true));
        context.add(out -> out.submitCustomGeometry(pose, type, (p, v) -> {
            // The flash faces along the barrel and is drawn full bright.
            float[][] corners = {{-size, -size, 0, 1}, {size, -size, 1, 1}, {size, size, 1, 0}, {-size, size, 0, 0}};
            for (float[] c : corners) {
                v.addVertex(p.pose(), c[0], c[1], 0).setColor(-1).setUv(c[2], c[3]).setOverlay(0)
                        .setLight(IlluminatedLights.FULL_BRIGHT).setNormal(p, 0, 0, 1);
            }
        }));
        return true;
    }
}
