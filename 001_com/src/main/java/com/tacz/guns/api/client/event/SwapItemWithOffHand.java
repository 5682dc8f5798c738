package com.tacz.guns.api.client.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Fired when the local player swaps the items of main and off hand (the swap key). */
public class SwapItemWithOffHand {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class,
            listeners -> event -> {
                for (Callback listener : listeners) listener.post(event);
            });

    /** What the swap key's handling calls before the swap is sent. */
    public static void post() {
        CALLBACK.invoker().post(new SwapItemWithOffHand());
    }

    @FunctionalInterface
    public interface Callback {
        void post(SwapItemWithOffHand event);
    }
}
