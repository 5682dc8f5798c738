// Stand-in for Fabric API's ResourceLoader: reload listeners registered per pack type. The host's
// server runs the SERVER_DATA ones on each data reload, in registration order.
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered");
        }
    }

    /** The registered listeners, in registration order. */
    public synchronized List<PreparableReloadListener> listeners() {
        return new ArrayList<>(listeners.values());
    }

    /** Host: runs every listener over the manager (prepare, barrier, apply) on the calling thread. */
    public CompletableFuture<Void> reload(ResourceManager manager) {
        return reload(manager, listeners());
    }

    /** Host: runs the listeners over the manager (prepare, barrier, apply) on the calling thread. */
    public static CompletableFuture<Void> reload(ResourceManager manager, List<PreparableReloadListener> all) {
        Executor direct = Runnable::run;
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(manager);
        all.forEach(listener -> listener.prepareSharedState(state));
        CompletableFuture<?>[] futures = all.stream()
                .map(listener -> listener.reload(state, direct, CompletableFuture::completedFuture, direct))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }
}
