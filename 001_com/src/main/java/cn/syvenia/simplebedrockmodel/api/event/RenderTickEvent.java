package cn.syvenia.simplebedrockmodel.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Fired once per rendered frame, before the frame is drawn. */
public final class RenderTickEvent {
    public static final Event<Callback> EVENT = EventFactory.createArrayBacked(Callback.class, listeners -> client -> {
        for (Callback listener : listeners) listener.onRenderTick(client);
    });

    private RenderTickEvent() {
    }

    /** What the game renderer's mixin calls at the start of each frame. */
    public static void post(Minecraft client) {
        EVENT.invoker().onRenderTick(client);
    }

    @FunctionalInterface
    public interface Callback {
        void onRenderTick(Minecraft client);
    }
}
