/*
 * A Gson deserializer that builds a particle animation channel from a JSON object whose keys are
 * times in seconds-like numbers and whose values are one particle request or an array of them.
 * Each request is either an identifier string or an object with "effect" plus optional "locator"
 * and "pre_effect_script". Keyframes are added in the object's iteration order without sorting,
 * and any malformed key, time, request or over-budget input aborts the whole parse with a
 * `JsonParseException`.
 */
package com.tacz.guns.client.resource.serialize;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tacz.guns.api.client.animation.AnimationParticleEvent;
import com.tacz.guns.api.client.animation.ObjectAnimationParticleChannel;
import com.tacz.guns.client.resource.pojo.animation.bedrock.ParticleEffectKeyframes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ParticleEffectKeyframesSerializer implements JsonDeserializer<ParticleEffectKeyframes> {
    @Override public ParticleEffectKeyframes deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
        if (!json.isJsonObject()) throw new JsonParseException("particle_effects must be an object");
        List<ObjectAnimationParticleChannel.Keyframe> frames = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            double time;
            // Keys must be numeric text, such as "0.5", which gives 0.5; a key like "start" is
            // rejected.
            try { time = Double.parseDouble(e.getKey()); }
            catch (NumberFormatException ex) { throw new JsonParseException("Invalid particle keyframe time", ex); }
            if (!Double.isFinite(time) || time < 0) throw new JsonParseException("Particle time must be finite and nonnegative");
            List<AnimationParticleEvent> events = new ArrayList<>();
            // Arrays yield one event per element; any other value is treated as a single request.
            if (e.getValue().isJsonArray()) e.getValue().getAsJsonArray().forEach(v -> events.add(parse(v)));
            else events.add(parse(e.getValue()));
            // Checked after the events are parsed, with the frame count taken before adding, so at
            // most 4096 keyframes are accepted and a frame may hold up to 256 events.
            if (frames.size() >= 4096 || events.size() > 256) throw new JsonParseException("Particle keyframe budget exceeded");
            frames.add(new ObjectAnimationParticleChannel.Keyframe(time, events));
        }
        return new ParticleEffectKeyframes(new ObjectAnimationParticleChannel(frames));
    }

    private static AnimationParticleEvent parse(JsonElement json) {
        String id;
        String locator = null;
        String script = null;
        // Only string primitives count as a bare id; a number falls through to the final error.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) id = json.getAsString();
        else if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            if (!o.has("effect") || !o.get("effect").isJsonPrimitive() || !o.getAsJsonPrimitive("effect").isString()) {
                throw new JsonParseException("Particle effect ID missing");
            }
            id = o.get("effect").getAsString();
            // Both optional fields are read with `getAsString`, so a non-string value here is not
            // rejected by this method's own checks.
            if (o.has("locator")) locator = o.get("locator").getAsString();
            if (o.has("pre_effect_script")) script = o.get("pre_effect_script").getAsString();
        } else throw new JsonParseException("Invalid particle request");
        // `tryParse` yields null for text that is not valid identifier syntax, which is turned
        // into a parse error naming the id.
        Identifier effect = Identifier.tryParse(id);
        if (effect == null) throw new JsonParseException("Invalid particle ID " + id);
        return new AnimationParticleEvent(effect, locator, script);
    }
}
