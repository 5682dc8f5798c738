/*
 * Wraps a listener that implements IdentifiableReloadListener in a record that satisfies Fabric's
 * IdentifiableResourceReloadListener. Every method forwards unchanged to the delegate.
 */
package com.tacz.guns.fabric;

import com.tacz.guns.platform.IdentifiableReloadListener;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3302;

public record FabricReloadListener(IdentifiableReloadListener delegate) implements IdentifiableResourceReloadListener {
    /**
     * Only IdentifiableReloadListener instances get wrapped; any other listener is returned as the
     * same object.
     */
    public static class_3302 adapt(class_3302 listener) {
        return listener instanceof IdentifiableReloadListener identifiable
                ? (class_3302) (Object)new FabricReloadListener(identifiable)
                : listener;
    }

    /**
     * The Fabric id is taken from the delegate's getReloadListenerId.
     */
    public class_2960 getFabricId() {
        return this.delegate.getReloadListenerId();
    }

    public void prepareSharedState(class_3302.class_11558 currentReload) {
        this.delegate.prepareSharedState(currentReload);
    }

    /**
     * The delegate's future is returned directly, so its completion or failure ends this
     * listener's reload step.
     */
    public CompletableFuture<Void> method_25931(
            class_3302.class_11558 currentReload,
            Executor taskExecutor,
            class_3302.class_4045 preparationBarrier,
            Executor reloadExecutor
    ) {
        return this.delegate.method_25931(currentReload, taskExecutor, preparationBarrier, reloadExecutor);
    }

    public String method_22322() {
        return this.delegate.method_22322();
    }
}
