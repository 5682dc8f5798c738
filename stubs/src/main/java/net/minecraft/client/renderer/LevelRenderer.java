// Stand-in for Minecraft's LevelRenderer: runs the main pass of a frame. It fires the start event,
// collects the frame's submissions (entities, then the mods' collectors), executes them into the
// main target's pass (recorded on the device), then fires the end event.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public SubmitNodeStorage submitNodeStorage() {
        return submitNodeStorage;
    }

    /**
     * Unlike the game's renderLevel, which also draws terrain, sky, clouds and weather, this one
     * only runs the submitted entity and mod features into the main target.
     */
    public void renderLevel(LevelRenderState state) {
        Minecraft minecraft = Minecraft.getInstance();
        submitNodeStorage.clear();
        LevelRenderContext context = context(state, submitNodeStorage);
        LevelRenderEvents.START_MAIN.invoker().startMain(context);
        submitFeatures(state, submitNodeStorage, false);
        if (state.blockOutlineRenderState != null) {
            LevelRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, state.blockOutlineRenderState);
        }
        var target = minecraft.getMainRenderTarget();
        FeatureRenderDispatcher dispatcher = minecraft.gameRenderer.featureRenderDispatcher();
        try (FeatureRenderDispatcher.PreparedFrame frame = dispatcher.prepareFrame(submitNodeStorage);
             RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "main",
                     target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            dispatcher.renderSolidFeatures(frame, pass);
            frame.executeTranslucent(pass);
        }
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
    }

    /** Submits the extracted entities, then lets the mods collect their submissions. */
    public void submitFeatures(LevelRenderState state, SubmitNodeCollector collector, boolean renderOutline) {
        var dispatcher = Minecraft.getInstance().gameRenderer.entityRenderDispatcher();
        for (EntityRenderState entity : state.entityRenderStates) {
            var camera = state.cameraRenderState.pos;
            dispatcher.submit(entity, state.cameraRenderState, entity.x - camera.x, entity.y - camera.y,
                    entity.z - camera.z, new PoseStack(), collector);
        }
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context(state, collector));
    }

    private static LevelRenderContext context(LevelRenderState state, SubmitNodeCollector collector) {
        return new LevelRenderContext() {
            @Override
            public LevelRenderState levelState() {
                return state;
            }

            @Override
            public SubmitNodeCollector submitNodeCollector() {
                return collector;
            }
        };
    }
}
