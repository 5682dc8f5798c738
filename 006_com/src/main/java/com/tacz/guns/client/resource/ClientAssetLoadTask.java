/*
 * Runs a one-time background load and hands out its result only while the `current` check holds.
 * `warmUp` lazily starts the loader on the given executor exactly once, using double-checked
 * locking on a volatile future. `getIfReady` and `isPending` only inspect that future and never
 * wait on it. When `current` is false, no work starts and callers see null. A loader failure is
 * unwrapped, passed to the failure callback and turned into a null result.
 */
package com.tacz.guns.client.resource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class ClientAssetLoadTask<T> {
    private final Executor executor;
    private final Supplier<T> loader;
    private final BooleanSupplier current;
    private final Consumer<Throwable> failed;
    /**
     * Volatile so that the unlocked read in `warmUp` sees a future that another thread published
     * under the lock.
     */
    private volatile CompletableFuture<T> task;

    ClientAssetLoadTask(Executor executor, Supplier<T> loader,
            BooleanSupplier current, Consumer<Throwable> failed) {
        this.executor = executor;
        this.loader = loader;
        this.current = current;
        this.failed = failed;
    }

    /**
     * 启动后台构建；重复调用不会产生重复工作。
     * 当前版本被拒绝时直接返回完成的 future，不启动后台任务。
     */
    public CompletableFuture<T> warmUp() {
        // `task` stays unset here, so a later call made after `current` turns true still starts
        // the load.
        if (!this.current.getAsBoolean()) {
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<T> existing = this.task;
        if (existing != null) {
            return existing;
        }
        synchronized (this) {
            // Second check under the lock, so two threads that both passed the unlocked null check
            // still create only one load.
            if (this.task == null) {
                CompletableFuture<T> loading = CompletableFuture.supplyAsync(() -> {
                    // Checked again on the worker thread, because `current` may change between
                    // scheduling and running.
                    if (!this.current.getAsBoolean()) {
                        return null;
                    }
                    return this.loader.get();
                }, this.executor);
                // The handled future is the one stored, so a loader failure completes it with null
                // rather than exceptionally.
                this.task = loading.handle((value, failure) -> {
                    if (!this.current.getAsBoolean()) {
                        return null;
                    }
                    if (failure != null) {
                        // `handle` receives the `CompletionException` from `supplyAsync`, so its
                        // cause (the loader's own throwable) is reported when present.
                        Throwable cause = failure.getCause();
                        this.failed.accept(cause == null ? failure : cause);
                        return null;
                    }
                    return value;
                });
            }
            return this.task;
        }
    }

    /** 返回已构建的成功结果；永不阻塞游戏线程。 */
    public T getIfReady() {
        CompletableFuture<T> future = warmUp();
        // Failures already map to null, so null here means rejected, still loading, failed, or a
        // loader that returned null.
        if (!this.current.getAsBoolean() || !future.isDone() || future.isCompletedExceptionally() || future.isCancelled()) {
            return null;
        }
        return future.getNow(null);
    }

    public boolean isPending() {
        CompletableFuture<T> future = this.task;
        // Also counts as pending while `task` is still null, meaning `warmUp` has not run yet.
        return this.current.getAsBoolean() && (future == null || !future.isDone());
    }
}
