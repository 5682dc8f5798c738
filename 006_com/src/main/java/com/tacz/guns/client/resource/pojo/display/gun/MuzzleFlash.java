/*
 * Gson-bound muzzle flash settings: a type, texture, scale and light level, flash and smoke ids
 * for first and third person, and smoke particle tuning. The getters replace bad raw values (a
 * null type, an out-of-range light level, non-finite numbers) with defaults. Smoke direction and
 * spread stay as raw JSON and are handed to SmokeDirectionData to parse on each call.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.tacz.guns.resource.pojo.data.SmokeDirectionData;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class MuzzleFlash {
    public enum Type {
        @SerializedName("default")
        DEFAULT,
        @SerializedName("renew")
        RENEW
    }

    /**
     * The first-person and third-person defaults point at the same two ids.
     */
    public static final ResourceLocation DEFAULT_FIRST_PERSON_FLASH = new ResourceLocation("tacz", "muzzle_flash");

    public static final ResourceLocation DEFAULT_FIRST_PERSON_SMOKE = new ResourceLocation("tacz", "muzzle_flash_smoke");

    public static final ResourceLocation DEFAULT_THIRD_PERSON_FLASH = new ResourceLocation("tacz", "muzzle_flash");

    public static final ResourceLocation DEFAULT_THIRD_PERSON_SMOKE = new ResourceLocation("tacz", "muzzle_flash_smoke");

    @SerializedName("type")
    private Type type = Type.DEFAULT;
    @SerializedName("texture")
    protected ResourceLocation texture = null;
    @SerializedName("scale")
    private float scale = 1.0f;
    @SerializedName("flash_light_level")
    private int flashLightLevel = 15;

    @SerializedName("first_person_flash")
    private ResourceLocation firstPersonFlash = DEFAULT_FIRST_PERSON_FLASH;

    @SerializedName("first_person_smoke")
    private ResourceLocation firstPersonSmoke = DEFAULT_FIRST_PERSON_SMOKE;

    @SerializedName("third_person_flash")
    private ResourceLocation thirdPersonFlash = DEFAULT_THIRD_PERSON_FLASH;

    @SerializedName("third_person_smoke")
    private ResourceLocation thirdPersonSmoke = DEFAULT_THIRD_PERSON_SMOKE;

    @SerializedName("initial_speed_scale")
    private float initialSpeedScale = 1.0f;

    /**
     * Count and scale both default to 0.
     */
    @SerializedName("smoke_particle_count")
    private float smokeParticleCount = 0.0f;

    @SerializedName("smoke_scale")
    private float smokeScale = 0.0f;

    /**
     * Kept as a raw JsonElement so SmokeDirectionData can parse whatever shape it has. This
     * singular key feeds both getSmokeDirections and the config, while the plural key feeds only
     * the config.
     */
    @SerializedName("smoke_direction")
    @Nullable
    private JsonElement smokeDirection = null;

    @SerializedName("smoke_directions")
    @Nullable
    private JsonElement smokeDirections = null;

    @SerializedName("smoke_spread_angle")
    @Nullable
    private Float smokeSpreadAngle = null;

    @SerializedName("smoke_spread")
    @Nullable
    private Float smokeSpread = null;

    public Type getType() {
        // Falls back to DEFAULT when the field ends up null after deserialization.
        return type == null ? Type.DEFAULT : type;
    }

    public boolean isRenew() {
        return this.getType() == Type.RENEW;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public float getScale() {
        return scale;
    }

    public int getFlashLightLevel() {
        // Limited to the range 0..15; for example, 20 becomes 15 and -3 becomes 0.
        return Math.max(0, Math.min(15, flashLightLevel));
    }

    @Nullable
    public ResourceLocation getFirstPersonFlashId() {
        return firstPersonFlash;
    }

    @Nullable
    public ResourceLocation getFirstPersonSmokeId() {
        return firstPersonSmoke;
    }

    @Nullable
    public ResourceLocation getThirdPersonFlashId() {
        return thirdPersonFlash;
    }

    @Nullable
    public ResourceLocation getThirdPersonSmokeId() {
        return thirdPersonSmoke;
    }

    public float getInitialSpeedScale() {
        // NaN or infinite values fall back to 1.0. Unlike smoke scale, negative values pass
        // through unchanged.
        return Float.isFinite(initialSpeedScale) ? initialSpeedScale : 1.0f;
    }

    public float getSmokeParticleCount() {
        return Float.isFinite(smokeParticleCount) ? smokeParticleCount : 0.0f;
    }

    public float getSmokeScale() {
        // Non-positive or non-finite values give 0; for example, -0.5 becomes 0.
        return Float.isFinite(smokeScale) && smokeScale > 0.0f ? smokeScale : 0.0f;
    }

    @Nullable
    public float[][] getSmokeDirections() {
        // Parses the singular key again on every call, and the plural list is ignored here.
        return SmokeDirectionData.parseDirections(this.smokeDirection);
    }

    public float getSmokeSpread() {
        return SmokeDirectionData.parseSpread(this.smokeSpread);
    }

    @Nullable
    public SmokeDirectionData.Config getSmokeDirectionConfig() {
        // Passes all four raw smoke fields (plural list, spread angle, singular direction, spread)
        // to a single parse.
        return SmokeDirectionData.parse(this.smokeDirections, this.smokeSpreadAngle, this.smokeDirection, this.smokeSpread);
    }
}
