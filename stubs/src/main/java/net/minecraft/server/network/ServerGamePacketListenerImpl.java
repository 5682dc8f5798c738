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

    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * The open-screen packet: the menu's kind, container id and title, and the opening data written
     * with an extended menu type's codec; the client reads it back and opens the menu.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendOpenScreen(int containerId, net.minecraft.world.inventory.MenuType<?> type,
                               net.minecraft.network.chat.Component title, Object data) {
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        if (type instanceof net.fabricmc.fabric.api.menu.v1.ExtendedMenuType<?, ?> extended) {
            ((net.minecraft.network.codec.StreamCodec) extended.getPacketCodec()).encode(buf, data);
        }
        if (Loopback.isConnected(player)) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> client.getConnection().handleOpenScreen(containerId, type, title, buf));
        }
    }

    /** An explosion packet: the client handles it (a task on the client). */
    public void send(net.minecraft.network.protocol.game.ClientboundExplodePacket packet) {
        if (Loopback.isConnected(player)) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> client.getConnection().handleExplosion(packet));
        }
    }

    /** The cursor-slot packet: the client's copy of the menu shows the server's cursor stack. */
    public void sendCarried(int containerId, net.minecraft.world.item.ItemStack carried) {
        if (Loopback.isConnected(player)) {
            net.minecraft.world.item.ItemStack copy = carried.copy();
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> {
                if (client.player != null && client.player.containerMenu != null
                        && client.player.containerMenu.containerId == containerId) {
                    client.player.containerMenu.setCarried(copy);
                }
            });
        }
    }

    /** The close-screen packet: the client closes its screen for the menu. */
    public void sendCloseScreen() {
        if (Loopback.isConnected(player)) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> {
                if (client.player != null) {
                    client.player.containerMenu = null;
                }
                client.setScreen(null);
            });
        }
    }

    /** Ends the player's connection (the loopback one, when it is this player's). */
    public void disconnect(Component reason) {
        if (Loopback.isConnected(player)) {
            Loopback.disconnect(reason);
        }
    }
}
