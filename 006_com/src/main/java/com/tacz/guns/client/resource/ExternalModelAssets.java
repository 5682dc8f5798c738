/*
 * Groups several model loads, each paired with a resource id supplier, so they can be started,
 * checked or preloaded together. `add` registers a task obtained from `ClientAssetLoadDispatcher`.
 * `prepare` starts every task and reports overall readiness. `preload` merges the per-model
 * preload futures into one.
 */
package com.tacz.guns.client.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class ExternalModelAssets {
    private record Model(Supplier<Identifier> resourceId, ClientAssetLoadTask<?> task) {}

    private final List<Model> models = new ArrayList<>();

    public <T> ClientAssetLoadTask<T> add(Supplier<Identifier> resourceId, Supplier<T> loader, Consumer<Throwable> failed) {
        ClientAssetLoadTask<T> task = ClientAssetLoadDispatcher.task(loader, failed);
        this.models.add(new Model(resourceId, task));
        return task;
    }

    /** 启动所有模型任务并检查是否全部完成；失败不会阻塞就绪判断。 */
    public boolean prepare() {
        // Any task still loading makes the result false; a failed task is done, so it does not
        // hold readiness back.
        boolean pending = false;
        for (Model model : this.models) {
            // Calling `warmUp` first means a never-started task begins loading now instead of only
            // being reported as pending.
            model.task().warmUp();
            pending |= model.task().isPending();
        }
        return !pending;
    }

    public CompletableFuture<Void> preload() {
        List<CompletableFuture<?>> tasks = new ArrayList<>();
        for (Model model : this.models) {
            // The id supplier is read when `preload` runs, not when the model was added.
            tasks.add(ClientAssetLoadDispatcher.preload(model.task(), model.resourceId().get()));
        }
        // Completes once every per-model future completes; with no models it is already complete.
        return CompletableFuture.allOf(tasks.toArray(CompletableFuture[]::new));
    }
}
