// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of a player's connection.
package net.minecraft.server.network;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Ends the player's connection (the loopback one, when it is this player's). */
    public void disconnect(Component reason) {
        if (Loopback.isConnected(player)) {
            Loopback.disconnect(reason);
        }
    }
}
