/*
 * Wraps one load that runs at most once and whose result counts only while the current check stays
 * true. request hands the task to the executor only the first time, ready and completedEmpty poll
 * without blocking, loadNow runs it on the calling thread, and preferOver falls back to an
 * alternate bake when this one has no value.
 */
package com.tacz.guns.client.resource;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

final class DisplayBake<T> {
    private final Executor executor;
    private final BooleanSupplier current;
    private final FutureTask<T> task;
    private final AtomicBoolean requested = new AtomicBoolean();

    DisplayBake(Executor executor, BooleanSupplier current, Supplier<T> loader, Consumer<RuntimeException> onError) {
        this.executor = executor;
        this.current = current;
        // current is checked before loading and again before reporting an error, so a stale bake
        // yields null and reports nothing.
        this.task = new FutureTask<>(() -> {
            if (!current.getAsBoolean()) return null;
            try {
                return loader.get();
            } catch (RuntimeException e) {
                if (current.getAsBoolean()) onError.accept(e);
                return null;
            }
        });
    }

    void request() {
        if (current.getAsBoolean() && requested.compareAndSet(false, true)) executor.execute(task);
    }

    @Nullable T ready() {
        if (!current.getAsBoolean()) return null;
        // RuntimeExceptions from the loader are caught inside the task, so FAILED comes only from
        // other throwables.
        return switch (task.state()) {
            case SUCCESS -> task.resultNow();
            case FAILED -> throw new IllegalStateException("Display bake failed", task.exceptionNow());
            default -> null;
        };
    }

    boolean completedEmpty() {
        return current.getAsBoolean() && task.state() == Future.State.SUCCESS && task.resultNow() == null;
    }

    @Nullable T preferOver(DisplayBake<T> alternate) {
        request();
        T value = ready();
        if (value != null) return value;
        // The alternate is started here only after this bake has finished with null; before that,
        // its value is read only if something else already requested it.
        if (task.state() == Future.State.SUCCESS) alternate.request();
        return alternate.ready();
    }

    @Nullable T loadNow() {
        if (!current.getAsBoolean()) return null;
        requested.set(true);
        // FutureTask.run returns at once if the task already ran or is running, so get may block
        // until the executor's run finishes.
        task.run();
        try {
            T value = task.get();
            return current.getAsBoolean() ? value : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            throw new IllegalStateException("Display bake failed", e.getCause());
        }
    }
}
