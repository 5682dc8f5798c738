/*
 * Describes a sound to play: its id, an optional base volume and pitch, and symmetric random
 * ranges. The nested Gson deserializer accepts a bare string id, which gives no overrides and zero
 * ranges. It also accepts an object with an "id" plus optional "volume", "pitch",
 * "volume_random_range" and "pitch_random_range" keys, and rejects non-finite or out-of-range
 * numbers. At play time, resolveVolume and resolvePitch start from the stored value or the
 * caller's fallback, add a random offset within the range, and clamp the result.
 */
package com.tacz.guns.client.resource.pojo.display;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class SoundData {
    private final Identifier sound;
    @Nullable
    private final Float volume;
    @Nullable
    private final Float pitch;
    /**
     * Half-width of the random spread around the base value; zero turns randomization off.
     */
    private final float volumeRandomRange;
    private final float pitchRandomRange;

    private SoundData(Identifier sound, @Nullable Float volume, @Nullable Float pitch, float volumeRandomRange, float pitchRandomRange) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        this.volumeRandomRange = volumeRandomRange;
        this.pitchRandomRange = pitchRandomRange;
    }

    /**
     * A bare id with no overrides makes both resolve methods return their fallback, changed only
     * by the final clamp.
     */
    public static SoundData of(Identifier sound) {
        return new SoundData(sound, null, null, 0.0F, 0.0F);
    }

    public Identifier getSound() {
        return sound;
    }

    public boolean hasVolume() {
        return volume != null;
    }

    public @Nullable Float getVolume() {
        return volume;
    }

    public boolean hasPitch() {
        return pitch != null;
    }

    public @Nullable Float getPitch() {
        return pitch;
    }

    public float getVolumeRandomRange() {
        return volumeRandomRange;
    }

    public boolean hasVolumeRandomRange() {
        return volumeRandomRange > 0.0F;
    }

    public float getPitchRandomRange() {
        return pitchRandomRange;
    }

    public boolean hasPitchRandomRange() {
        return pitchRandomRange > 0.0F;
    }

    public float resolveVolume(RandomSource random, float fallback) {
        // The boxed volume is unboxed only after hasVolume confirms it is non-null.
        float resolved = hasVolume() ? volume : fallback;
        if (hasVolumeRandomRange()) {
            // nextFloat is in [0, 1), so the offset lies in [-range, range). Example: base 1.0,
            // range 0.2 and a draw of 0.75 give 1.0 + 0.5 * 0.2 = 1.1.
            resolved += (random.nextFloat() * 2.0F - 1.0F) * volumeRandomRange;
        }
        // A negative offset can push a small volume below zero, for example base 0.1 with range
        // 0.3, so the result is floored at 0.
        return Math.max(0.0F, resolved);
    }

    public float resolvePitch(RandomSource random, float fallback) {
        float resolved = hasPitch() ? pitch : fallback;
        if (hasPitchRandomRange()) {
            resolved += (random.nextFloat() * 2.0F - 1.0F) * pitchRandomRange;
        }
        // Pitch is floored at a tiny positive value, not zero, so it stays strictly positive like
        // a parsed pitch.
        return Math.max(0.0001F, resolved);
    }

    @Override
    public String toString() {
        return "SoundData{" +
                "sound=" + sound +
                ", volume=" + volume +
                ", pitch=" + pitch +
                ", volumeRandomRange=" + volumeRandomRange +
                ", pitchRandomRange=" + pitchRandomRange +
                '}';
    }

    public static class Deserializer implements JsonDeserializer<SoundData> {
        @Override
        public SoundData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A bare string is parsed as the sound id through the context's Identifier adapter;
            // numbers and booleans are rejected.
            if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (!primitive.isString()) {
                    throw new JsonParseException("Sound must be a string id or an object, got: " + json);
                }
                Identifier sound = context.deserialize(primitive, Identifier.class);
                // A null from the Identifier adapter is rejected here, so a built SoundData always
                // has a sound id.
                if (sound == null) {
                    throw new JsonParseException("Sound id must not be null, got: " + json);
                }
                return SoundData.of(sound);
            }
            if (!json.isJsonObject()) {
                throw new JsonParseException("Sound must be a string id or an object, got: " + json);
            }

            JsonObject object = json.getAsJsonObject();
            JsonElement idElement = object.get("id");
            // The object form requires a string "id"; every other key is optional.
            if (idElement == null || !idElement.isJsonPrimitive() || !idElement.getAsJsonPrimitive().isString()) {
                throw new JsonParseException("Sound object requires a string \"id\" field, got: " + json);
            }
            Identifier sound = context.deserialize(idElement, Identifier.class);
            if (sound == null) {
                throw new JsonParseException("Sound id must not be null, got: " + json);
            }

            Float volume = null;
            if (object.has("volume")) {
                // A volume of 0 is allowed and gives silence, but NaN, infinities and negatives
                // are rejected.
                float parsed = object.get("volume").getAsFloat();
                if (!Float.isFinite(parsed) || parsed < 0.0F) {
                    throw new JsonParseException("Sound volume must be >= 0, got: " + json);
                }
                volume = parsed;
            }
            Float pitch = null;
            if (object.has("pitch")) {
                float parsed = object.get("pitch").getAsFloat();
                // Pitch must be strictly positive; unlike volume, 0 is rejected.
                if (!Float.isFinite(parsed) || parsed <= 0.0F) {
                    throw new JsonParseException("Sound pitch must be > 0, got: " + json);
                }
                pitch = parsed;
            }
            float volumeRandomRange = 0.0F;
            // A missing range key leaves the range at 0, which turns randomization off for that
            // value.
            if (object.has("volume_random_range")) {
                volumeRandomRange = object.get("volume_random_range").getAsFloat();
                if (!Float.isFinite(volumeRandomRange) || volumeRandomRange < 0.0F) {
                    throw new JsonParseException("Sound volume_random_range must be >= 0, got: " + json);
                }
            }
            float pitchRandomRange = 0.0F;
            if (object.has("pitch_random_range")) {
                pitchRandomRange = object.get("pitch_random_range").getAsFloat();
                if (!Float.isFinite(pitchRandomRange) || pitchRandomRange < 0.0F) {
                    throw new JsonParseException("Sound pitch_random_range must be >= 0, got: " + json);
                }
            }
            // The checked values go straight into the private constructor, which is reached only
            // from here and from of.
            return new SoundData(sound, volume, pitch, volumeRandomRange, pitchRandomRange);
        }
    }
}
