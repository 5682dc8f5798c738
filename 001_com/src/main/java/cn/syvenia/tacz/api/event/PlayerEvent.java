/*
 * Holds two array-backed Fabric events for a player joining and leaving the server. Each invoker
 * calls every registered callback in registration order with one shared event object that carries
 * only the player.
 */
package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.player.Player;

/** A player logging in to or out of the server. */
public final class PlayerEvent {
    public static final Event<PlayerLoggedInCallback> LOGGED_IN = EventFactory.createArrayBacked(PlayerLoggedInCallback.class,
            listeners -> event -> {
                for (PlayerLoggedInCallback listener : listeners) listener.post(event);
            });
    /**
     * Callbacks run one after another on the posting thread, so an exception thrown by one skips
     * the rest.
     */
    public static final Event<PlayerLoggedOutCallback> LOGGED_OUT = EventFactory.createArrayBacked(PlayerLoggedOutCallback.class,
            listeners -> event -> {
                for (PlayerLoggedOutCallback listener : listeners) listener.post(event);
            });

    private PlayerEvent() {
    }

    /**
     * getEntity returns the player reference given to the constructor; it is not copied or checked
     * for null.
     */
    public static class PlayerLoggedInEvent {
        private final Player player;

        public PlayerLoggedInEvent(Player player) {
            this.player = player;
        }

        public Player getEntity() {
            return player;
        }
    }

    /**
     * Built the same way as PlayerLoggedInEvent but as a separate type, so a listener registered
     * on LOGGED_OUT cannot receive a login.
     */
    public static class PlayerLoggedOutEvent {
        private final Player player;

        public PlayerLoggedOutEvent(Player player) {
            this.player = player;
        }

        public Player getEntity() {
            return player;
        }
    }

    @FunctionalInterface
    public interface PlayerLoggedInCallback {
        void post(PlayerLoggedInEvent event);
    }

    @FunctionalInterface
    public interface PlayerLoggedOutCallback {
        void post(PlayerLoggedOutEvent event);
    }
}
