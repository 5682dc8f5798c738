// Stand-in for Minecraft's FeatureRendererMap: the feature renderers by type.
package net.minecraft.client.renderer.feature;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureRendererMap {
    private final Map<FeatureRendererType<?>, Object> renderers = new LinkedHashMap<>();

    public void put(FeatureRendererType<?> type, Object renderer) {
        renderers.put(type, renderer);
    }

    public Object get(FeatureRendererType<?> type) {
        return renderers.get(type);
    }

    public Map<FeatureRendererType<?>, Object> all() {
        return renderers;
    }
}
