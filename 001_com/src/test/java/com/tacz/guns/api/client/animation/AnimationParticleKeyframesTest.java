/*
 * Parses particle keyframes from JSON, where a time maps to an effect id, an object with effect
 * and locator, or a list of ids. It checks which events an animation collects as time advances,
 * both across a loop wrap and in a single play. A negative time, or an object with no effect, must
 * be rejected.
 */
package com.tacz.guns.api.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.tacz.guns.client.resource.pojo.animation.bedrock.ParticleEffectKeyframes;
import com.tacz.guns.client.resource.serialize.ParticleEffectKeyframesSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnimationParticleKeyframesTest {
    /**
     * Gson with the keyframe serializer registered, shared by every parse in this class.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ParticleEffectKeyframes.class, new ParticleEffectKeyframesSerializer()).create();

    private static ObjectAnimationParticleChannel channel(String json) {
        return GSON.fromJson(json, ParticleEffectKeyframes.class).channel();
    }

    private static List<String> effects(List<AnimationParticleEvent> events) {
        // Shows each event as effect or effect@locator so the expected lists read as plain
        // strings.
        return events.stream().map(e -> e.effect() + (e.locator() == null ? "" : "@" + e.locator())).toList();
    }

    @Test
    void loopedAnimationCollectsKeyframesAcrossTheWrap() {
        var particles = channel("""
                {"0.0": "tacz:start", "0.5": {"effect": "tacz:mid", "locator": "shell"}, "0.9": ["tacz:a", "tacz:b"]}""");
        var controller = new AnimationController();
        controller.addAnimation("fire", new AnimationController.Animation(1.0, Map.of(), particles));
        controller.play("fire", true);

        controller.update(0.6);
        // The first update covers 0 to 0.6, which takes in the keyframes at 0.0 and 0.5.
        assertEquals(List.of("tacz:start", "tacz:mid@shell"), effects(controller.consumeParticleEvents()));
        // (0.6, 1.2] passes 0.9, wraps at 1.0 and reaches the start keyframe of the next cycle.
        controller.update(0.6);
        assertEquals(List.of("tacz:a", "tacz:b", "tacz:start"), effects(controller.consumeParticleEvents()));
        // Consuming empties the queue, so a second call returns nothing.
        assertEquals(List.of(), controller.consumeParticleEvents());
    }

    @Test
    void aSinglePlayCollectsEachKeyframeOnceAndBadKeyframesAreRejected() {
        var puff = channel("{\"0.2\": \"tacz:puff\"}");
        List<AnimationParticleEvent> events = new ArrayList<>();
        // Not looped: past the clip's length nothing comes round again.
        puff.collect(0.0, 1.5, 1.0, false, true, events);
        // A call that starts and ends at 1.5 covers no time and adds nothing.
        puff.collect(1.5, 1.5, 1.0, false, false, events);
        assertEquals(List.of("tacz:puff"), effects(events));

        // Negative times are not valid keyframe keys.
        assertThrows(JsonParseException.class, () -> channel("{\"-1\": \"tacz:puff\"}"));
        // An object entry must name an effect; a locator alone fails.
        assertThrows(JsonParseException.class, () -> channel("{\"0.1\": {\"locator\": \"muzzle\"}}"));
    }
}
