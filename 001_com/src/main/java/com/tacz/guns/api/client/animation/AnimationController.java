package com.tacz.guns.api.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Plays a model's animations by name and collects the particle events their keyframes reach while
 * they play; the renderer takes them with {@link #consumeParticleEvents()}.
 */
public final class AnimationController {
    /** An animation's length (seconds) and its particle keyframes (null: none). */
    public record Animation(double length, @Nullable ObjectAnimationParticleChannel particles) {
    }

    private final Map<String, Animation> animations = new HashMap<>();
    private final List<AnimationParticleEvent> particleEvents = new ArrayList<>();
    @Nullable
    private Animation playing;
    private boolean loop;
    private boolean started;
    private double time;

    public void addAnimation(String name, Animation animation) {
        animations.put(name, animation);
    }

    public boolean hasAnimation(String name) {
        return animations.containsKey(name);
    }

    /** Starts an animation from its beginning; an unknown name stops playback. */
    public void play(String name, boolean loop) {
        playing = animations.get(name);
        this.loop = loop;
        started = true;
        time = 0;
    }

    /** Advances the playing animation and collects the particle events passed. */
    public void update(double seconds) {
        if (playing == null || seconds < 0) return;
        if (playing.particles() != null) {
            playing.particles().collect(time, seconds, playing.length(), loop, started, particleEvents);
        }
        started = false;
        time += seconds;
        if (!loop && time > playing.length()) playing = null;
    }

    public List<AnimationParticleEvent> consumeParticleEvents() {
        List<AnimationParticleEvent> events = List.copyOf(particleEvents);
        particleEvents.clear();
        return events;
    }
}
