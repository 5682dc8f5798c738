/*
 * Carries one submitted living entity's render state, pose stack and submit-node collector to the
 * listeners of POST. POST is an array-backed Fabric event whose invoker calls each callback in
 * registration order with the same event object. Post.post builds that object from raw arguments
 * and infers its type parameters, so listeners receive Post<?, ?, ?> and work through the getters.
 */
package cn.syvenia.tacz.api.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** A living entity submitted by its renderer; POST fires after its model was submitted. */
public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M> {
    public static final Event<PostCallback> POST = EventFactory.createArrayBacked(PostCallback.class,
            listeners -> event -> {
                for (PostCallback listener : listeners) listener.post(event);
            });
    private final S renderState;
    /**
     * The renderer's own pose stack, not a copy, so anything a listener pushes onto it must be
     * popped before returning, or the transforms applied after the event are shifted.
     */
    private final PoseStack poseStack;
    /**
     * Shared with the renderer as well, so submissions a listener makes here join the same frame's
     * collected nodes.
     */
    private final SubmitNodeCollector submitNodeCollector;

    protected RenderLivingEvent(S renderState, M model, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
    }

    public S getRenderState() {
        return renderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M> extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, M model, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
            super(renderState, model, poseStack, submitNodeCollector);
        }

        /** What the living entity renderer's mixin calls after submitting the entity. */
        public static void post(LivingEntityRenderState renderState, Object model, PoseStack poseStack, SubmitNodeCollector collector) {
            // The render state and model arrive as LivingEntityRenderState and Object, and the
            // diamond infers S and M from them.
            POST.invoker().post(new Post<>(renderState, model, poseStack, collector));
        }
    }

    @FunctionalInterface
    public interface PostCallback {
        void post(Post<?, ?, ?> event);
    }
}
