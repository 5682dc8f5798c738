package com.tacz.guns.api.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Fired before the first-person hands and items are submitted, with their pose stack. */
public class BeforeRenderHandEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class,
            listeners -> event -> {
                for (Callback listener : listeners) listener.post(event);
            });
    private final PoseStack poseStack;

    public BeforeRenderHandEvent(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    /** What the game renderer's mixin calls before the hands are submitted. */
    public static void post(PoseStack poseStack) {
        CALLBACK.invoker().post(new BeforeRenderHandEvent(poseStack));
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    @FunctionalInterface
    public interface Callback {
        void post(BeforeRenderHandEvent event);
    }
}
