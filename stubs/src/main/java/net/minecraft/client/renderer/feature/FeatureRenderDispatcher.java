// Stand-in for Minecraft's FeatureRenderDispatcher: prepares a frame of submissions and "executes"
// it into render passes by recording each node drawn.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private final FeatureRendererMap featureRenderers = new FeatureRendererMap();

    public FeatureRendererMap featureRenderers() {
        return featureRenderers;
    }

    public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
        return new PreparedFrame(new FeatureFrameContext(storage));
    }

    /** Draws the solid features of the frame (in the game: after the terrain). */
    public void renderSolidFeatures(PreparedFrame frame, RenderPass pass) {
        frame.executeSolid(pass);
    }

    public static final class PreparedFrame implements AutoCloseable {
        private final FeatureFrameContext context;

        PreparedFrame(FeatureFrameContext context) {
            this.context = context;
        }

        public void executeSolid(RenderPass pass) {
            context.storage().solidNodes().forEach(pass::draw);
        }

        public void executeTranslucent(RenderPass pass) {
            context.storage().translucentNodes().forEach(pass::draw);
        }

        @Override
        public void close() {
        }
    }
}
