/*
 * Holds two array-backed Fabric events for the local player, and each invoker calls its callbacks
 * in registration order with one shared event object. postLoggingOut builds and posts a LoggingOut
 * from the player and connection. A Clone carries both the replaced player and its replacement, so
 * a listener sees both sides of the swap in one call.
 */
package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;

/**
 * The local player's connection events that Fabric API has no event for: the player logging out of
 * a level, and the player replaced by a new one (respawn, dimension change). The client mixins post them.
 */
public final class ClientPlayerNetworkEvent {
    /**
     * Callbacks run one after another on the posting thread, so an exception from one skips the
     * rest for that post.
     */
    public static final Event<LoggingOutCallback> LOGGING_OUT = EventFactory.createArrayBacked(LoggingOutCallback.class,
            listeners -> event -> {
                for (LoggingOutCallback listener : listeners) listener.post(event);
            });
    /**
     * Uses the same loop as LOGGING_OUT: every CloneCallback gets the identical Clone object, so
     * changes one listener makes to the players it holds are seen by the listeners after it.
     */
    public static final Event<CloneCallback> CLONE = EventFactory.createArrayBacked(CloneCallback.class,
            listeners -> event -> {
                for (CloneCallback listener : listeners) listener.post(event);
            });

    private ClientPlayerNetworkEvent() {
    }

    /** What the client calls while the local player leaves the level, before the connection is dropped. */
    public static void postLoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player, Connection connection) {
        // A fresh event for each call, and nothing of it is kept once the listeners return.
        LOGGING_OUT.invoker().post(new LoggingOut(gameMode, player, connection));
    }

    /**
     * Only the player and connection are stored, and the getters return them as given.
     */
    public static class LoggingOut {
        private final LocalPlayer player;
        private final Connection connection;

        public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player, Connection connection) {
            this.player = player;
            this.connection = connection;
        }

        public LocalPlayer getPlayer() {
            return player;
        }

        public Connection getConnection() {
            return connection;
        }
    }

    /**
     * Its getters return exactly what the constructor received, nulls included, since no argument
     * is checked.
     */
    public static class Clone {
        private final MultiPlayerGameMode gameMode;
        private final LocalPlayer oldPlayer;
        private final LocalPlayer newPlayer;
        private final Connection connection;

        public Clone(MultiPlayerGameMode gameMode, LocalPlayer oldPlayer, LocalPlayer newPlayer, Connection connection) {
            this.gameMode = gameMode;
            this.oldPlayer = oldPlayer;
            this.newPlayer = newPlayer;
            this.connection = connection;
        }

        public MultiPlayerGameMode getMultiPlayerGameMode() {
            return gameMode;
        }

        /**
         * The player being replaced, still the same object the client held before the swap.
         */
        public LocalPlayer getOldPlayer() {
            return oldPlayer;
        }

        public LocalPlayer getNewPlayer() {
            return newPlayer;
        }

        public Connection getConnection() {
            return connection;
        }
    }

    @FunctionalInterface
    public interface LoggingOutCallback {
        void post(LoggingOut event);
    }

    @FunctionalInterface
    public interface CloneCallback {
        void post(Clone event);
    }
}
