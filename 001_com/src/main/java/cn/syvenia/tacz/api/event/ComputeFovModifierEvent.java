/*
 * Lets listeners replace a player's field-of-view modifier. The event is built with the computed
 * value and posted through CALLBACK. The value to use afterwards is getNewFovModifier once the
 * invoker returns.
 */
package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.player.Player;

/** The player's field-of-view modifier (speed, bow pull, ...) as computed each frame; listeners may replace it. */
public class ComputeFovModifierEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class,
            listeners -> event -> {
                for (Callback listener : listeners) listener.post(event);
            });
    private final Player player;
    /**
     * Starts as the computed modifier, and each listener sees the value left by the one before it,
     * so the last to set it wins. For example, 1.1 set to 0.5 and then to 0.8 ends at 0.8.
     */
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() {
        return player;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float newFovModifier) {
        this.newFovModifier = newFovModifier;
    }

    @FunctionalInterface
    public interface Callback {
        void post(ComputeFovModifierEvent event);
    }
}
