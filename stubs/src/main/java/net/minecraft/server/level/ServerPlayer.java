// Stand-in for Minecraft's ServerPlayer: a player on the server. What the player is sent (chat,
// action bar) goes to the listener that the host sets.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private Consumer<String> display = text -> { };

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void setDisplay(Consumer<String> display) {
        this.display = display;
    }

    @Override
    public void sendSystemMessage(Component message) {
        display.accept("[chat] " + message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        display.accept("[action bar] " + message.getString());
    }
}
