package com.tacz.guns.api.client.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Fired before the view bobbing is applied to the item in hand; a listener may cancel the bobbing. */
public class RenderItemInHandBobEvent {
    public static final Event<ViewCallback> VIEW = EventFactory.createArrayBacked(ViewCallback.class,
            listeners -> event -> {
                for (ViewCallback listener : listeners) listener.post(event);
            });
    private boolean canceled;

    /** What the game renderer's mixin calls; true when the bobbing is to be skipped. */
    public static boolean postView() {
        RenderItemInHandBobEvent event = new RenderItemInHandBobEvent();
        VIEW.invoker().post(event);
        return event.isCanceled();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @FunctionalInterface
    public interface ViewCallback {
        void post(RenderItemInHandBobEvent event);
    }
}
