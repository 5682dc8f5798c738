/*
 * Keeps one process-wide pausable clock built on System.nanoTime, so readings stop while paused
 * and continue from the same value afterwards. Callers stamp events with nowMillis and later test
 * the stamps with isWithin or hasElapsed, and both treat a negative stamp as unset. resetEpoch
 * unpauses the clock and increments a generation counter, which callers can compare to notice a
 * reset.
 */
package com.tacz.guns.util.time;

import java.util.function.LongSupplier;

public final class GunTime {
    private static final Clock CLOCK = new Clock(System::nanoTime);

    private GunTime() {}

    public static long nowNanos() {
        return CLOCK.now();
    }

    public static long nowMillis() {
        return nowNanos() / 1_000_000L;
    }

    public static boolean shouldTick() {
        return !CLOCK.paused;
    }

    public static long epoch() {
        return CLOCK.generation();
    }

    public static void setPaused(boolean paused) {
        CLOCK.pause(paused);
    }

    public static void resetEpoch() {
        CLOCK.nextEpoch();
    }

    /**
     * Example: stamp 1000, now 1500 and duration 1000 give elapsed 500, so this returns true; a
     * stamp later than now returns false.
     */
    public static boolean isWithin(long stamp, long duration) {
        long elapsed = nowMillis() - stamp;
        return stamp >= 0 && elapsed >= 0 && elapsed < duration;
    }

    public static boolean hasElapsed(long stamp, long duration) {
        return stamp >= 0 && nowMillis() - stamp >= duration;
    }

    static final class Clock {
        private final LongSupplier nanos;
        private final long origin;
        private long pauseStarted;
        private long pausedTime;
        private volatile boolean paused;
        private volatile long epoch;

        Clock(LongSupplier nanos) {
            this.nanos = nanos;
            this.origin = nanos.getAsLong();
        }

        long generation() {
            return this.epoch;
        }

        // Time since creation minus all paused time, starting at a fixed 100 s offset.
        synchronized long now() {
            // Example: origin 0, paused at 5 s and resumed at 8 s adds 3 s to pausedTime, so at 10
            // s this returns 107 s; while paused it stays at 105 s.
            return 100_000_000_000L
                    + (this.paused ? this.pauseStarted : this.nanos.getAsLong())
                    - this.origin
                    - this.pausedTime;
        }

        synchronized void pause(boolean value) {
            if (value == this.paused) {
                return;
            }
            long current = this.nanos.getAsLong();
            if (value) {
                this.pauseStarted = current;
            } else {
                this.pausedTime += current - this.pauseStarted;
            }
            this.paused = value;
        }

        synchronized void nextEpoch() {
            // Unpausing first adds any pause still in progress to pausedTime before the generation
            // advances.
            this.pause(false);
            this.epoch++;
        }
    }
}
