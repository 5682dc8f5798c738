package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Stands in for a model node when a gun is extracted for drawing: it reads the node's pose and
 * queues what it submits later.
 */
public interface IFunctionalSubmitter {
    /** The node's pose, light and display context, and the submits queued for it. */
    final class ExtractionContext {
        private final ItemDisplayContext displayContext;
        private final int light;
        private final PoseStack poseStack;
        private final List<Consumer<SubmitNodeCollector>> submits = new ArrayList<>();

        public ExtractionContext(ItemDisplayContext displayContext, int light, PoseStack poseStack) {
            this.displayContext = displayContext;
            this.light = light;
            this.poseStack = poseStack;
        }

        public ItemDisplayContext displayContext() {
            return displayContext;
        }

        public int light() {
            return light;
        }

        public PoseStack poseStack() {
            return poseStack;
        }

        public void add(Consumer<SubmitNodeCollector> submit) {
            submits.add(submit);
        }

        /** Hands the queued submits to the frame's collector. */
        public void submitTo(SubmitNodeCollector collector) {
            submits.forEach(submit -> submit.accept(collector));
            submits.clear();
        }
    }
}
