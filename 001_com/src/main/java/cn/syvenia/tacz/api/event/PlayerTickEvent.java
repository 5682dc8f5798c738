package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.player.Player;

/** A player's tick; START fires before the player's own tick runs. */
public final class PlayerTickEvent {
    public static final Event<Pre.Callback> START = EventFactory.createArrayBacked(Pre.Callback.class,
            listeners -> event -> {
                for (Pre.Callback listener : listeners) listener.post(event);
            });

    private PlayerTickEvent() {
    }

    public static class Pre {
        private final Player player;

        public Pre(Player player) {
            this.player = player;
        }

        /** What the player mixin calls at the head of the player's tick. */
        public static void post(Player player) {
            START.invoker().post(new Pre(player));
        }

        public Player getEntity() {
            return player;
        }

        @FunctionalInterface
        public interface Callback {
            void post(Pre event);
        }
    }
}
