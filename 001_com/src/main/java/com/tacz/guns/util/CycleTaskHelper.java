/*
 * Runs periodic tasks timed by GunTime milliseconds: a task runs when due, repeats every period,
 * and stops when its action returns false, its cycle count runs out or the GunTime epoch changes.
 * tick() must be called regularly to drive the tasks, and a count of -1 means no limit.
 */
package com.tacz.guns.util;

import com.tacz.guns.util.time.GunTime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class CycleTaskHelper {
    private static final List<Cycle> tasks = new ArrayList<>();

    private CycleTaskHelper() {
    }

    public static void addCycleTask(BooleanSupplier task, long periodMillis, int cycles) {
        addCycleTask(task, 0L, periodMillis, cycles);
    }

    public static void addCycleTask(BooleanSupplier task, long delayMillis, long periodMillis, int cycles) {
        long now = GunTime.nowMillis();
        Cycle cycle = new Cycle(task, now + Math.max(0L, delayMillis), periodMillis, cycles, GunTime.epoch());
        // The first check happens at once, so a zero delay runs the action during this call; only
        // tasks still live are stored.
        if (cycle.tick(now, GunTime.epoch(), GunTime.shouldTick())) {
            tasks.add(cycle);
        }
    }

    public static void tick() {
        if (tasks.isEmpty()) {
            return;
        }
        // The list is copied and cleared first so that tasks registered from inside an action land
        // in the fresh list without disturbing this loop.
        List<Cycle> current = List.copyOf(tasks);
        tasks.clear();
        long now = GunTime.nowMillis();
        for (Cycle cycle : current) {
            if (cycle.tick(now, GunTime.epoch(), GunTime.shouldTick())) {
                tasks.add(cycle);
            }
        }
    }

    public static void clear() {
        tasks.clear();
    }

    static final class Cycle {
        final BooleanSupplier action;
        final long period;
        final long epoch;
        long due;
        int remaining;

        Cycle(BooleanSupplier action, long due, long period, int cycles, long epoch) {
            this.action = action;
            this.due = due;
            this.period = Math.max(1L, period);
            this.remaining = cycles;
            this.epoch = epoch;
        }

        boolean tick(long now, long currentEpoch, boolean running) {
            // A new epoch drops tasks created before it, and a remaining count of 0 or below -1 is
            // never run.
            if (this.epoch != currentEpoch || this.remaining == 0 || this.remaining < -1) {
                return false;
            }
            // While not running, the task is kept but its schedule does not advance.
            if (!running) {
                return true;
            }
            // Missed periods are caught up in one call: due 0, period 10 and now 25 run at 0, 10
            // and 20, leaving due at 30. After 64 runs a task still behind skips ahead to now plus
            // one period.
            for (int n = 0; this.due <= now; n++) {
                if (!this.action.getAsBoolean()) {
                    return false;
                }
                if (this.remaining > 0 && --this.remaining == 0) {
                    return false;
                }
                this.due += this.period;
                if (n == 63 && this.due <= now) {
                    this.due = now + this.period;
                    break;
                }
            }
            return true;
        }
    }
}
