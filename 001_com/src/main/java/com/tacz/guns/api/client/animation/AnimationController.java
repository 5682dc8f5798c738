package com.tacz.guns.api.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Plays a model's animations by name: gives the pose of the bones the playing one moves, and
 * collects the particle events its keyframes reach while it plays; the renderer takes them with
 * {@link #consumeParticleEvents()}.
 */
public final class AnimationController {
    /** An animation's length (seconds), its bones' channels by bone name and its particle keyframes (null: none). */
    public record Animation(double length, Map<String, Bone> bones, @Nullable ObjectAnimationParticleChannel particles) {
    }

    /** A bone's rotation (degrees), position (pixels) and scale channels; null where the animation leaves it. */
    public record Bone(@Nullable ObjectAnimationChannel rotation, @Nullable ObjectAnimationChannel position,
                       @Nullable ObjectAnimationChannel scale) {
    }

    @FunctionalInterface
    public interface BonePose {
        void accept(String bone, @Nullable Vector3f rotation, @Nullable Vector3f position, @Nullable Vector3f scale);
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

    /** Each bone that the playing animation moves, with its channels' values at the animation's current time. */
    public void pose(BonePose consumer) {
        if (playing == null) return;
        double at = loop && playing.length() > 0 ? time % playing.length() : Math.min(time, playing.length());
        playing.bones().forEach((name, bone) -> consumer.accept(name, valueAt(bone.rotation(), at),
                valueAt(bone.position(), at), valueAt(bone.scale(), at)));
    }

    @Nullable
    private static Vector3f valueAt(@Nullable ObjectAnimationChannel channel, double time) {
        return channel == null ? null : channel.valueAt(time, new Vector3f());
    }

    public List<AnimationParticleEvent> consumeParticleEvents() {
        List<AnimationParticleEvent> events = List.copyOf(particleEvents);
        particleEvents.clear();
        return events;
    }
}
