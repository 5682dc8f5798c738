// Stand-in for Minecraft's Connection: the link between a client and a server. Here only the
// in-memory one of the single-player game exists; disconnect closes it once and reports the reason.
package net.minecraft.network;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Connection {
    private final boolean memory;
    private final Consumer<Component> onDisconnect;
    private volatile boolean connected = true;

    public Connection(boolean memory, Consumer<Component> onDisconnect) {
        this.memory = memory;
        this.onDisconnect = onDisconnect;
    }

    /** True for the in-memory connection of the integrated server. */
    public boolean isMemoryConnection() {
        return memory;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        if (connected) {
            connected = false;
            onDisconnect.accept(reason);
        }
    }
}
