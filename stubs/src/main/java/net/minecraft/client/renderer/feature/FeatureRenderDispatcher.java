// Stand-in for Minecraft's FeatureRenderDispatcher: prepares a frame of submissions and "executes"
// it into render passes by recording each node drawn; the feature renderers that Fabric API's
// registry adds get their nodes with the solid features.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class FeatureRenderDispatcher {
    private final FeatureRendererMap featureRenderers = new FeatureRendererMap();

    public FeatureRendererMap featureRenderers() {
        return featureRenderers;
    }

    public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
        // The registered renderers are made once, after the mods registered them.
        if (featureRenderers.all().isEmpty()) {
            FeatureRendererRegistry.populate(this);
        }
        return new PreparedFrame(new FeatureFrameContext(storage), featureRenderers);
    }

    /** Draws the solid features of the frame (in the game: after the terrain). */
    public void renderSolidFeatures(PreparedFrame frame, RenderPass pass) {
        frame.executeSolid(pass);
    }

    public static final class PreparedFrame implements AutoCloseable {
        private final FeatureFrameContext context;
        private final FeatureRendererMap renderers;

        PreparedFrame(FeatureFrameContext context, FeatureRendererMap renderers) {
            this.context = context;
            this.renderers = renderers;
        }

        @SuppressWarnings("unchecked")
        public void executeSolid(RenderPass pass) {
            context.storage().solidNodes().forEach(pass::draw);
            context.storage().customNodes().forEach((type, nodes) -> {
                if (renderers.get(type) instanceof FeatureRendererRegistry.FeatureRenderer<?> renderer) {
                    ((FeatureRendererRegistry.FeatureRenderer<SubmitNode>) renderer).execute(List.copyOf(nodes));
                }
            });
        }

        public void executeTranslucent(RenderPass pass) {
            context.storage().translucentNodes().forEach(pass::draw);
        }

        @Override
        public void close() {
        }
    }
}
