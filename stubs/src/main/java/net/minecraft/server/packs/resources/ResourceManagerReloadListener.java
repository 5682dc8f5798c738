// Stand-in for Minecraft's ResourceManagerReloadListener: a listener that only applies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> reload(SharedState currentReload, Executor taskExecutor,
            PreparationBarrier preparationBarrier, Executor reloadExecutor) {
        return preparationBarrier.wait(null)
                .thenRunAsync(() -> onResourceManagerReload(currentReload.resourceManager()), reloadExecutor);
    }

    void onResourceManagerReload(ResourceManager resourceManager);
}
