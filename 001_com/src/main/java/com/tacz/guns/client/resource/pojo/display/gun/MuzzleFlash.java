/*
 * Describes a gun's muzzle flash display as deserialized by Gson: type, texture, scale, optional
 * light level, particle ids for first and third person, and smoke settings. The getters replace
 * null, non-finite or out-of-range values with fixed defaults, so callers get usable numbers. The
 * smoke direction fields stay as raw JSON and are handed to `SmokeDirectionData` on every call, so
 * nothing parsed is cached here.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.tacz.guns.resource.pojo.data.SmokeDirectionData;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

public class MuzzleFlash {
    /**
     * JSON uses the lowercase names "default" and "renew" for these constants.
     */
    public enum Type {
        @SerializedName("default") DEFAULT,
        @SerializedName("renew") RENEW
    }
    public static final Identifier DEFAULT_FIRST_PERSON_FLASH = Identifier.fromNamespaceAndPath("tacz", "muzzle_flash");
    public static final Identifier DEFAULT_FIRST_PERSON_SMOKE = Identifier.fromNamespaceAndPath("tacz", "muzzle_flash_smoke");
    public static final Identifier DEFAULT_THIRD_PERSON_FLASH = Identifier.fromNamespaceAndPath("tacz", "muzzle_flash");
    public static final Identifier DEFAULT_THIRD_PERSON_SMOKE = Identifier.fromNamespaceAndPath("tacz", "muzzle_flash_smoke");

    @SerializedName("type")
    private Type type = Type.DEFAULT;
    @SerializedName("texture")
    protected Identifier texture = null;
    @SerializedName("scale")
    private float scale = 1.0F;
    /**
     * Boxed so an absent key stays null, which `hasFlashLightLevel` reports separately from the
     * clamped value.
     */
    @SerializedName("flash_light_level")
    private Integer flashLightLevel;
    @SerializedName("first_person_flash")
    private Identifier firstPersonFlash = DEFAULT_FIRST_PERSON_FLASH;
    @SerializedName("first_person_smoke")
    private Identifier firstPersonSmoke = DEFAULT_FIRST_PERSON_SMOKE;
    @SerializedName("third_person_flash")
    private Identifier thirdPersonFlash = DEFAULT_THIRD_PERSON_FLASH;
    @SerializedName("third_person_smoke")
    private Identifier thirdPersonSmoke = DEFAULT_THIRD_PERSON_SMOKE;
    @SerializedName("initial_speed_scale")
    private float initialSpeedScale = 1.0f;

    @SerializedName("smoke_particle_count")
    private float smokeParticleCount = 0.0f;
    @SerializedName("smoke_scale")
    private float smokeScale = 0.0f;
    /**
     * Kept as raw JSON because its shape is only interpreted later by `SmokeDirectionData`.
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
        // The field can still be null when the JSON sets "type" to null, so null is read as
        // `DEFAULT`.
        return type == null ? Type.DEFAULT : type;
    }

    public boolean isRenew() {
        return getType() == Type.RENEW;
    }

    public Identifier getTexture() {
        return texture;
    }

    public float getScale() {
        return scale;
    }

    public boolean hasFlashLightLevel() {
        return flashLightLevel != null;
    }

    public int getFlashLightLevel() {
        // A missing level reads as 15, and any other value is clamped to the 0–15 range, so 20
        // gives 15 and -3 gives 0.
        return Math.max(0, Math.min(15, flashLightLevel == null ? 15 : flashLightLevel));
    }

    @Nullable
    public Identifier getFirstPersonFlashId() {
        return firstPersonFlash;
    }

    @Nullable
    public Identifier getFirstPersonSmokeId() {
        return firstPersonSmoke;
    }

    @Nullable
    public Identifier getThirdPersonFlashId() {
        return thirdPersonFlash;
    }

    @Nullable
    public Identifier getThirdPersonSmokeId() {
        return thirdPersonSmoke;
    }

    public float getInitialSpeedScale() {
        // A non-finite speed scale falls back to 1.
        return Float.isFinite(initialSpeedScale) ? initialSpeedScale : 1.0f;
    }

    public float getSmokeParticleCount() {
        return Float.isFinite(smokeParticleCount) ? smokeParticleCount : 0.0f;
    }

    public float getSmokeScale() {
        // Zero, negative or non-finite sizes all become 0.
        return Float.isFinite(smokeScale) && smokeScale > 0.0f ? smokeScale : 0.0f;
    }

    @Nullable
    public float[][] getSmokeDirections() {
        // Reads only the singular "smoke_direction" field; "smoke_directions" is used only by
        // `getSmokeDirectionConfig`.
        return SmokeDirectionData.parseDirections(smokeDirection);
    }

    public float getSmokeSpread() {
        // Reads only "smoke_spread", not "smoke_spread_angle".
        return SmokeDirectionData.parseSpread(smokeSpread);
    }

    @Nullable
    public SmokeDirectionData.Config getSmokeDirectionConfig() {
        // Passes all four raw smoke fields together, so `SmokeDirectionData.parse` decides how the
        // plural and singular forms combine.
        return SmokeDirectionData.parse(smokeDirections, smokeSpreadAngle, smokeDirection, smokeSpread);
    }
}
