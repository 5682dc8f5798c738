// Stand-in for Fabric API's FeatureRendererRegistry: feature renderer factories by type, created
// for each feature render dispatcher, which hands each renderer the nodes submitted for its type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

public final class FeatureRendererRegistry {
    private static final Map<FeatureRendererType<?>, Supplier<? extends FeatureRenderer<?>>> FACTORIES = new LinkedHashMap<>();

    private FeatureRendererRegistry() {
    }

    public static <T extends SubmitNode> void register(FeatureRendererType<T> type, Supplier<? extends FeatureRenderer<T>> factory) {
        if (FACTORIES.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Feature renderer already registered for " + type);
        }
    }

    /** Puts one renderer of each registered type into the dispatcher's map. */
    public static void populate(FeatureRenderDispatcher dispatcher) {
        FACTORIES.forEach((type, factory) -> dispatcher.featureRenderers().put(type, factory.get()));
    }

    /** A mod's feature renderer: draws the nodes of its type submitted in a frame. */
    public interface FeatureRenderer<T extends SubmitNode> {
        void execute(List<T> submits);
    }
}
