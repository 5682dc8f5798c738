/*
 * Runs repeating steps on a client executor, with a timer thread that only wakes them. start
 * records a Task in the shared active set and schedules its wake at a fixed delay. Each wake hands
 * at most one step at a time to the client executor. A step that returns false or throws cancels
 * its task, which removes it from the set, so pending reports whether any task is still live.
 */
package com.tacz.guns.client.gameplay;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

final class ClientActionTasks {
    private final Set<Task> active = new HashSet<>();

    ScheduledFuture<?> start(ScheduledExecutorService timer, Executor client, long delay,
                             long period, BooleanSupplier step) {
        Task task = new Task(client, step);
        active.add(task);
        try {
            // Negative delays become 0 and periods below 1 ms become 1, because
            // scheduleWithFixedDelay rejects a non-positive period; for example, a period of 0
            // runs every 1 ms.
            task.future = timer.scheduleWithFixedDelay(task::wake, Math.max(0, delay),
                    Math.max(1, period), TimeUnit.MILLISECONDS);
            return task.future;
        } catch (RuntimeException failure) {
            // If scheduling throws, the task leaves the set so that pending never counts a task
            // that cannot run.
            active.remove(task);
            throw failure;
        }
    }

    boolean pending() {
        return !active.isEmpty();
    }

    void cancelAll() {
        // Iterates over a copy because each cancel removes its task from active while the loop
        // runs.
        List.copyOf(active).forEach(Task::cancel);
    }

    private final class Task {
        final Executor client;
        final BooleanSupplier step;
        final AtomicBoolean queued = new AtomicBoolean();
        ScheduledFuture<?> future;

        Task(Executor client, BooleanSupplier step) {
            this.client = client;
            this.step = step;
        }

        void wake() {
            // Only one step may be queued on the client executor at a time
            if (!queued.compareAndSet(false, true)) return;
            client.execute(() -> {
                try {
                    // A task cancelled while its step was already queued skips the step, and a
                    // step returning false ends the repetition.
                    if (active.contains(this) && !step.getAsBoolean()) {
                        cancel();
                    }
                } catch (RuntimeException | Error failure) {
                    cancel();
                    throw failure;
                } finally {
                    // Cleared in finally so the next timer tick can queue a step again, even after
                    // a failure.
                    queued.set(false);
                }
            });
        }

        void cancel() {
            active.remove(this);
            future.cancel(false);
        }
    }
}
