// Stand-in for Minecraft's SimplePreparableReloadListener: prepare on the task executor, apply on
// the reload executor.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(SharedState currentReload, Executor taskExecutor,
            PreparationBarrier preparationBarrier, Executor reloadExecutor) {
        ResourceManager manager = currentReload.resourceManager();
        // Both prepare and apply get ProfilerFiller.EMPTY, so nothing is recorded, where Minecraft
        // passes the running profiler.
        return CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.EMPTY), taskExecutor)
                .thenCompose(preparationBarrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, manager, ProfilerFiller.EMPTY), reloadExecutor);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
