package com.tacz.guns.resource.pojo.data.attachment;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.pojo.data.SmokeDirectionData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An attachment's data file (data/attachments) or a gun's exclusive attachment entry. The
 * modifiers are read from the same JSON by AttachmentDataManager.initModifiers, by modifier id.
 */
public class AttachmentData {
    private final transient Map<String, JsonProperty<?>> modifiers = new LinkedHashMap<>();
    /** A muzzle attachment's flash brightness and size factor; null when it hides no flash. */
    @SerializedName("flash_hider")
    private Float flashHider = null;
    /** The factor on the gun's muzzle smoke (0 hides it). */
    @SerializedName("smoke_hider")
    private float smokeHider = 1.0F;
    @SerializedName("smoke_speed_scale")
    private float smokeSpeedScale = 1.0F;
    @SerializedName("smoke_count_scale")
    private float smokeCountScale = 1.0F;
    /** Where the smoke goes with this attachment, in the forms the gun's muzzle flash display takes. */
    @SerializedName("smoke_direction")
    private JsonElement smokeDirection = null;
    @SerializedName("smoke_directions")
    private JsonElement smokeDirections = null;
    @SerializedName("smoke_spread_angle")
    private Float smokeSpreadAngle = null;
    @SerializedName("smoke_spread")
    private Float smokeSpread = null;

    public boolean hasFlashHider() {
        return flashHider != null;
    }

    public float getFlashHider() {
        return flashHider == null || !Float.isFinite(flashHider) ? 1.0F : Math.max(0.0F, flashHider);
    }

    public float getSmokeHider() {
        return Float.isFinite(smokeHider) ? Math.max(0.0F, smokeHider) : 1.0F;
    }

    public float getSmokeSpeedScale() {
        return Float.isFinite(smokeSpeedScale) ? Math.max(0.0F, smokeSpeedScale) : 1.0F;
    }

    public float getSmokeCountScale() {
        return Float.isFinite(smokeCountScale) ? Math.max(0.0F, smokeCountScale) : 1.0F;
    }

    /** Null when the attachment sets no smoke direction (the gun's own applies). */
    public SmokeDirectionData.Config getSmokeDirectionConfig() {
        return SmokeDirectionData.parse(smokeDirections, smokeSpreadAngle, smokeDirection, smokeSpread);
    }

    public Map<String, JsonProperty<?>> getModifier() {
        return modifiers;
    }
}
