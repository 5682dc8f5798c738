package com.tacz.guns.api.client.animation;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.joml.Vector3f;

/**
 * One bone channel of an object animation (its rotation, position or scale): keyframes of [x, y, z]
 * values, each with the value arriving at it (pre) and the one leaving it (post).
 */
public final class ObjectAnimationChannel {
    private final List<Keyframe> frames;

    public ObjectAnimationChannel(Collection<Keyframe> frames) {
        this.frames = frames.stream().sorted(Comparator.comparingDouble(Keyframe::time)).toList();
    }

    /**
     * The value at a time: the first keyframe's before it, the last one's after it, and between two
     * keyframes from the earlier one's post to the later one's pre, linear or, where the earlier
     * keyframe says catmullrom, along a spline through their neighbours.
     */
    public Vector3f valueAt(double time, Vector3f destination) {
        if (frames.isEmpty()) return destination.zero();
        if (time < frames.getFirst().time()) return destination.set(frames.getFirst().pre());
        int index = 0;
        while (index + 1 < frames.size() && frames.get(index + 1).time() <= time) index++;
        Keyframe from = frames.get(index);
        if (index + 1 == frames.size()) return destination.set(from.post());
        Keyframe to = frames.get(index + 1);
        float progress = (float) ((time - from.time()) / (to.time() - from.time()));
        if (!from.catmullRom()) return from.post().lerp(to.pre(), progress, destination);
        Vector3f before = frames.get(Math.max(0, index - 1)).post();
        Vector3f after = frames.get(Math.min(frames.size() - 1, index + 2)).pre();
        return destination.set(catmullRom(before.x, from.post().x, to.pre().x, after.x, progress),
                catmullRom(before.y, from.post().y, to.pre().y, after.y, progress),
                catmullRom(before.z, from.post().z, to.pre().z, after.z, progress));
    }

    private static float catmullRom(float p0, float p1, float p2, float p3, float t) {
        return 0.5F * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
    }

    public record Keyframe(double time, Vector3f pre, Vector3f post, boolean catmullRom) {
    }
}
