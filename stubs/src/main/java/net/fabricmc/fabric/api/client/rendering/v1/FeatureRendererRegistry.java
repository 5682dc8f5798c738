// Stand-in for Fabric API's FeatureRendererRegistry: feature renderer factories by type, created
// for each feature render dispatcher.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRendererType;

public final class FeatureRendererRegistry {
    private static final Map<FeatureRendererType<?>, Supplier<?>> FACTORIES = new LinkedHashMap<>();

    private FeatureRendererRegistry() {
    }

    public static <T> void register(FeatureRendererType<T> type, Supplier<?> factory) {
        if (FACTORIES.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Feature renderer already registered for " + type);
        }
    }

    /** Puts one renderer of each registered type into the dispatcher's map. */
    public static void populate(FeatureRenderDispatcher dispatcher) {
        FACTORIES.forEach((type, factory) -> dispatcher.featureRenderers().put(type, factory.get()));
    }
}
