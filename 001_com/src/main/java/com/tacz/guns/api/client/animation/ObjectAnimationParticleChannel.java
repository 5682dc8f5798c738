/*
 * Holds particle-event keyframes sorted by time and gathers the events that fall inside a playback
 * window. When looping, the keyframe set repeats once per cycle. collect works out which cycles
 * the window touches and passes each shifted window to collectRange, which scans the sorted
 * frames. The destination list is capped at 256 events across all calls.
 */
package com.tacz.guns.api.client.animation;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class ObjectAnimationParticleChannel {
    private final List<Keyframe> frames;

    public ObjectAnimationParticleChannel(Collection<Keyframe> frames) {
        // Sorting is required because collectRange stops at the first frame past the window end.
        this.frames = frames.stream().sorted(Comparator.comparingDouble(Keyframe::time)).toList();
    }

    public double getEndTimeS() {
        return this.frames.isEmpty() ? 0.0D : this.frames.getLast().time();
    }

    public List<Keyframe> frames() {
        return this.frames;
    }

    /** Collect events in the half-open interval (from, from + elapsed], even over loop cycle boundaries. */
    public void collect(double from, double elapsed, double length, boolean looped, boolean started,
                        List<AnimationParticleEvent> destination) {
        // Non-finite input, a negative elapsed time, or a destination that already holds 256
        // events adds nothing.
        if (!Double.isFinite(from) || !Double.isFinite(elapsed) || elapsed < 0 || destination.size() >= 256) {
            return;
        }
        double to = from + elapsed;
        // On the initial call at time 0, events at exactly time 0 are included as well.
        double collectFrom = started && from == 0 ? Math.nextDown(0) : from;
        if (!looped || length <= 0.0D) {
            collectRange(collectFrom, to, destination);
            return;
        }
        // Example: with length 2, from 3 and elapsed 2, to is 5 and the cycles are 1 to 2; offsets
        // 2 and 4 shift the window to (1,3] and (-1,1].
        long firstCycle = (long) Math.floor(Math.max(0.0D, from) / length);
        long lastCycle = (long) Math.floor(to / length);
        // Caps the loop at 256 cycles, matching the event limit.
        lastCycle = Math.min(lastCycle, firstCycle + 255L);
        for (long cycle = firstCycle; cycle <= lastCycle && destination.size() < 256; cycle++) {
            double offset = cycle * length;
            collectRange(collectFrom - offset, to - offset, destination);
        }
    }

    private void collectRange(double from, double to, List<AnimationParticleEvent> destination) {
        for (Keyframe frame : this.frames) {
            if (frame.time() > to) {
                break;
            }
            if (frame.time() > from) {
                for (AnimationParticleEvent event : frame.events()) {
                    if (destination.size() == 256) return;
                    destination.add(event);
                }
            }
        }
    }

    public record Keyframe(double time, List<AnimationParticleEvent> events) {
        public Keyframe(double time, List<AnimationParticleEvent> events) {
            // Times must be finite and non-negative, and events are copied so later changes to the
            // caller's list do not reach the frame.
            if (!Double.isFinite(time) || time < 0.0D) {
                throw new IllegalArgumentException("Invalid particle time");
            }
            this.time = time;
            this.events = List.copyOf(events);
        }
    }
}
