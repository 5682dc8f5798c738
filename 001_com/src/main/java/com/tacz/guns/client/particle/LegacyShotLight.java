/*
 * Computes the light level (0 to 15) emitted by a gunshot from its muzzle-flash settings, gun type
 * and muzzle attachment. A silenced attachment, an invalid flash, or a missing flash on anything
 * but a starred rpg gives 0.
 */
package com.tacz.guns.client.particle;

import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import org.jetbrains.annotations.Nullable;

final class LegacyShotLight {
    static int level(@Nullable MuzzleFlash muzzleFlash, boolean hasFlashField, String type, boolean rpgHasStar, MuzzleAttachment muzzleAttachment, boolean firstPerson) {
        if (muzzleAttachment.silenced()) {
            return 0;
        }

        float scale = 1.0F;
        if (muzzleFlash == null) {
            if (!hasFlashField || !"rpg".equals(type) || !rpgHasStar) {
                return 0;
            }
        } else {
            // The flash must be non-renew, have a texture and have an id for the current
            // perspective.
            if (muzzleFlash.isRenew()
                    || muzzleFlash.getTexture() == null
                    || (firstPerson ? muzzleFlash.getFirstPersonFlashId() : muzzleFlash.getThirdPersonFlashId()) == null) {
                return 0;
            }
            scale = muzzleFlash.getScale();
            if (!Float.isFinite(scale) || scale <= 0.0F) {
                return 0;
            }
        }

        float baseLevel = switch (type) {
            case "pistol", "smg" -> 6.0F;
            case "shotgun", "sniper", "mg" -> 10.0F;
            case "rpg" -> 12.0F;
            default -> 8.0F;
        };
        float desiredLevel = muzzleFlash != null && muzzleFlash.hasFlashLightLevel()
                ? muzzleFlash.getFlashLightLevel()
                : baseLevel * Math.min(1.25F, (float) Math.sqrt(scale));
        float brightnessMultiplier = muzzleAttachment.data() == null ? 1.0F : muzzleAttachment.data().getFlashHider();
        // The flash hider value scales the brightness, and the result is rounded up and then
        // clamped to 0..15.
        return Math.clamp((int) Math.ceil(desiredLevel * brightnessMultiplier), 0, 15);
    }

    private LegacyShotLight() {
    }
}
