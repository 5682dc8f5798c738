package com.tacz.guns.util.time;

import com.github.solnora.simplebedrockmodel.v1.common.time.AnimationClock;
import com.github.solnora.simplebedrockmodel.v1.common.time.AnimationClocks;

/**
 * Тика-независимое время. Все задержки читаются через эту фасад-обёртку,
 * которая использует {@link AnimationClocks#client()}.
 */
public final class GunTime {

    private GunTime() {}

    /**
     * Keeps every returned value at or above 100 s (100_000 ms), so a timestamp of 0 or below can
     * never come from this clock.
     */
    private static final long EPOCH_OFFSET_NANOS = 100_000_000_000L;
    private static final AnimationClock CLOCK = AnimationClocks.client();

    private static volatile long originNanos = CLOCK.nowNanos();

    /**
     * Эпоха — увеличивается при обновлении базового референса времени.
     */
    private static volatile long epoch = 0L;

    public static long nowNanos() {
        long raw = CLOCK.nowNanos();
        long origin = originNanos;
        // Если часы ушли назад, база сдвигается на текущее значение и эпоха увеличивается.
        if (raw < origin) {
            synchronized (GunTime.class) {
                // Checked again under the lock because another thread may already have moved the
                // origin for the same backward jump.
                if (raw < originNanos) {
                    originNanos = raw;
                    epoch++;
                }
                origin = originNanos;
            }
        }
        // Clamped because another thread can move the origin past this thread's raw reading, which
        // would make the difference negative.
        return EPOCH_OFFSET_NANOS + Math.max(0L, raw - origin);
    }

    public static long nowMillis() {
        return nowNanos() / 1_000_000L;
    }

    public static boolean shouldTick() {
        return CLOCK.shouldTick();
    }

    public static long epoch() {
        // Runs the backward-jump check first so the returned epoch reflects any reset it triggers.
        nowNanos();
        return epoch;
    }

    public static synchronized void resetEpoch() {
        originNanos = CLOCK.nowNanos();
        epoch++;
    }

    /**
     * Вернёт {@code true}, если {@code timestamp} находится в интервале
     * {@code (now - durationMillis, now]}.
     */
    public static boolean isWithin(long timestampMs, long durationMillis) {
        if (timestampMs < 0 || durationMillis <= 0) {
            return false;
        }
        long now = nowMillis();
        long elapsed = now - timestampMs;
        return elapsed >= 0L && elapsed < durationMillis;
    }

    public static boolean hasElapsed(long timestampMs, long durationMillis) {
        if (timestampMs < 0) {
            return false;
        }
        long now = nowMillis();
        long elapsed = now - timestampMs;
        // A duration of zero or less returns true for any timestamp not in the future.
        return elapsed >= durationMillis;
    }
}
