/*
 * Holds a sound id with an optional base volume and pitch, plus symmetric random jitter ranges,
 * read from JSON as either a bare string id or an object. The nested Deserializer checks each
 * field and builds an instance through of() or the private constructor. Callers then get concrete
 * values from resolveVolume and resolvePitch, passing a fallback that is used when no base value
 * was given. All fields are final, so an instance does not change after it is built.
 */
package com.tacz.guns.client.resource.pojo.display;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class SoundData {
    private final ResourceLocation sound;
    /**
     * Null means the JSON did not set a volume, and resolveVolume then uses the caller's fallback
     * instead.
     */
    @Nullable
    private final Float volume;
    @Nullable
    private final Float pitch;
    /**
     * Zero turns jitter off. The deserializer rejects negative ranges, so an instance it builds
     * never has a range below zero.
     */
    private final float volumeRandomRange;
    private final float pitchRandomRange;

    private SoundData(ResourceLocation sound, @Nullable Float volume, @Nullable Float pitch, float volumeRandomRange, float pitchRandomRange) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        this.volumeRandomRange = volumeRandomRange;
        this.pitchRandomRange = pitchRandomRange;
    }

    /**
     * Bare-id form with no base values and no jitter, so both resolve methods return only their
     * fallback, after the floor is applied.
     */
    public static SoundData of(ResourceLocation sound) {
        return new SoundData(sound, null, null, 0, 0);
    }

    public ResourceLocation getSound() {
        return sound;
    }

    public boolean hasVolume() {
        return volume != null;
    }

    @Nullable
    public Float getVolume() {
        return volume;
    }

    public boolean hasPitch() {
        return pitch != null;
    }

    @Nullable
    public Float getPitch() {
        return pitch;
    }

    public float getVolumeRandomRange() {
        return volumeRandomRange;
    }

    /**
     * The test is strictly greater than zero, so a range of 0 skips the random draw altogether.
     */
    public boolean hasVolumeRandomRange() {
        return volumeRandomRange > 0;
    }

    public float getPitchRandomRange() {
        return pitchRandomRange;
    }

    public boolean hasPitchRandomRange() {
        return pitchRandomRange > 0;
    }

    /**
     * Starts from the configured volume or the fallback, adds jitter, then floors the result at 0.
     * Example: volume 1.0, range 0.2 and a draw of 0.75 give 1.0 + (0.75*2 - 1)*0.2 = 1.1.
     */
    public float resolveVolume(RandomSource random, float fallback) {
        float resolved = this.hasVolume() ? this.volume : fallback;
        if (this.hasVolumeRandomRange()) {
            resolved += (random.m_188501_() * 2 - 1) * this.volumeRandomRange;
        }
        return Math.max(0, resolved);
    }

    public float resolvePitch(RandomSource random, float fallback) {
        float resolved = this.hasPitch() ? this.pitch : fallback;
        if (this.hasPitchRandomRange()) {
            resolved += (random.m_188501_() * 2 - 1) * this.pitchRandomRange;
        }
        // Floored at 0.0001 rather than 0, so the result stays positive like the deserializer's
        // pitch > 0 rule. Example: pitch 0.1, range 0.5 and a draw of 0 give 0.1 - 0.5 = -0.4,
        // which becomes 0.0001.
        return Math.max(0.0001F, resolved);
    }

    @Override
    public String toString() {
        return "SoundData{" +
                "sound=" + this.sound +
                ", volume=" + this.volume +
                ", pitch=" + this.pitch +
                ", volumeRandomRange=" + this.volumeRandomRange +
                ", pitchRandomRange=" + this.pitchRandomRange +
                '}';
    }

    /**
     * Accepts a string id or an object with a string "id" and optional numeric fields. Any other
     * JSON shape throws JsonParseException.
     */
    public static class Deserializer implements JsonDeserializer<SoundData> {
        @Override
        public SoundData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Numeric and boolean primitives fall through to the throw below, because only strings
            // count as ids.
            if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isString()) {
                    // The id goes through whichever ResourceLocation deserializer the context has
                    // registered. A null result is reported as an error instead of being stored.
                    ResourceLocation sound = context.deserialize(primitive, ResourceLocation.class);
                    if (sound == null) {
                        throw new JsonParseException("Sound id must not be null, got: " + json);
                    }
                    return SoundData.of(sound);
                }
                throw new JsonParseException("Sound must be a string id or an object, got: " + json);
            }
            if (!json.isJsonObject()) {
                throw new JsonParseException("Sound must be a string id or an object, got: " + json);
            }

            JsonObject object = json.getAsJsonObject();
            JsonElement idElement = object.get("id");
            // "id" must be present and must be a JSON string. A numeric id is rejected here rather
            // than being converted to text.
            if (idElement == null || !idElement.isJsonPrimitive() || !idElement.getAsJsonPrimitive().isString()) {
                throw new JsonParseException("Sound object requires a string \"id\" field, got: " + json);
            }

            ResourceLocation sound = context.deserialize(idElement, ResourceLocation.class);
            if (sound == null) {
                throw new JsonParseException("Sound id must not be null, got: " + json);
            }

            Float volume = null;
            if (object.has("volume")) {
                float value = object.get("volume").getAsFloat();
                // A volume of zero is allowed, while pitch below must be strictly positive.
                if (value < 0) {
                    throw new JsonParseException("Sound volume must be >= 0, got: " + json);
                }
                volume = value;
            }

            Float pitch = null;
            if (object.has("pitch")) {
                float value = object.get("pitch").getAsFloat();
                if (value <= 0) {
                    throw new JsonParseException("Sound pitch must be > 0, got: " + json);
                }
                pitch = value;
            }

            // A missing range key leaves 0, which means no jitter for that value.
            float volumeRandomRange = 0;
            if (object.has("volume_random_range")) {
                volumeRandomRange = object.get("volume_random_range").getAsFloat();
                if (volumeRandomRange < 0) {
                    throw new JsonParseException("Sound volume_random_range must be >= 0, got: " + json);
                }
            }

            float pitchRandomRange = 0;
            if (object.has("pitch_random_range")) {
                pitchRandomRange = object.get("pitch_random_range").getAsFloat();
                if (pitchRandomRange < 0) {
                    throw new JsonParseException("Sound pitch_random_range must be >= 0, got: " + json);
                }
            }

            return new SoundData(sound, volume, pitch, volumeRandomRange, pitchRandomRange);
        }
    }
}
