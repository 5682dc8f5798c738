// Stand-in for Minecraft's PreparableReloadListener: prepares off-thread, waits at the barrier,
// then applies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState currentReload, Executor taskExecutor,
            PreparationBarrier preparationBarrier, Executor reloadExecutor);

    default void prepareSharedState(SharedState currentReload) {
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    @FunctionalInterface
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }

    /** What one reload hands every listener. */
    final class SharedState {
        /**
         * Only the resource manager is kept here; the game's shared state also holds values that
         * listeners store under keys.
         */
        private final ResourceManager resourceManager;

        public SharedState(ResourceManager resourceManager) {
            this.resourceManager = resourceManager;
        }

        public ResourceManager resourceManager() {
            return resourceManager;
        }
    }
}
