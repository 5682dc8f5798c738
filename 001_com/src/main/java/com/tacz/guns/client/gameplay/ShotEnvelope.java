/*
 * Models a shot intensity curve over time. Each fire raises the level toward a peak over RISE_MS,
 * and the level then eases back to zero over the given recovery time. Shots fired inside the rise
 * window stack on the previous peak, up to MAX_SHOTS.
 */
package com.tacz.guns.client.gameplay;

public final class ShotEnvelope {
    public static final int MAX_SHOTS = 3;
    private static final int RISE_MS = 65;

    private long last = -1L;
    private int recovery;
    private float start;
    private float peak;

    public void fire(long now, int recoveryMs) {
        this.start = sample(now);
        // Inside the rise window the new peak builds on the old peak rather than on the partly
        // risen level; for example, two shots 30 ms apart give a peak of 2.
        float current = this.last >= 0 && now >= this.last && now - this.last < RISE_MS
                ? this.peak : this.start;
        this.peak = Math.min(MAX_SHOTS, current + 1.0f);
        // Recovery is at least 1 ms, so the division in sample never has a zero divisor.
        this.recovery = Math.max(1, recoveryMs);
        this.last = now;
    }

    public float sample(long now) {
        long t = now - this.last;
        // The level is 0 before any shot, after clear, when the clock goes backwards, and once the
        // rise time plus recovery has passed.
        if (this.last < 0 || t < 0 || t >= RISE_MS + this.recovery) return 0.0f;
        if (t < RISE_MS) return this.start + (this.peak - this.start) * ease(t / (float) RISE_MS);
        // After the rise, the level falls from the peak to 0 over the recovery time; at t equal to
        // RISE_MS it equals the peak.
        return this.peak * (1.0f - ease((t - RISE_MS) / (float) this.recovery));
    }

    // Smoothstep curve on [0, 1]
    private static float ease(float u) {
        return u * u * (3.0f - 2.0f * u);
    }

    public void clear() {
        this.last = -1L;
        this.peak = 0.0f;
        this.start = 0.0f;
    }
}
