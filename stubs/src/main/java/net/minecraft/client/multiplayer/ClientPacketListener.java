// Stand-in for Minecraft's ClientPacketListener: the client's side of a play connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Opens the menu the server opened: the client's copy of it, made by its kind (an extended kind
     * reads the opening data), and the screen registered for the kind (MenuScreens).
     */
    public void handleOpenScreen(int containerId, net.minecraft.world.inventory.MenuType<?> type,
                                 net.minecraft.network.chat.Component title, net.minecraft.network.RegistryFriendlyByteBuf data) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.entity.player.Inventory inventory = client.player.getInventory();
        Object menu = type instanceof net.fabricmc.fabric.api.menu.v1.ExtendedMenuType<?, ?> extended
                ? createExtended(extended, containerId, inventory, data) : type.create(containerId, inventory);
        net.minecraft.client.gui.screens.Screen screen = net.minecraft.client.gui.screens.MenuScreens.create(type, menu, inventory, title);
        if (screen == null) {
            org.slf4j.LoggerFactory.getLogger("ClientPacketListener").warn("No screen registered for menu type {}", type);
            return;
        }
        client.player.containerMenu = (net.minecraft.world.inventory.AbstractContainerMenu) menu;
        client.setScreen(screen);
    }

    private static <T, D> T createExtended(net.fabricmc.fabric.api.menu.v1.ExtendedMenuType<T, D> type, int containerId,
                                           net.minecraft.world.entity.player.Inventory inventory,
                                           net.minecraft.network.RegistryFriendlyByteBuf data) {
        return type.create(containerId, inventory, type.getPacketCodec().decode(data));
    }

    /** The player respawned: the client's player is made anew, in the old one's place in the level. */
    public void handleRespawn(net.minecraft.network.protocol.game.ClientboundRespawnPacket packet) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer old = client.player;
        client.player = new net.minecraft.client.player.LocalPlayer(client.level, old.serverPlayer());
        client.level.players().set(client.level.players().indexOf(old), client.player);
    }

    /** Shows an explosion: its particle at the centre (the blast's sound and knockback are not modelled). */
    public void handleExplosion(net.minecraft.network.protocol.game.ClientboundExplodePacket packet) {
        var center = packet.center();
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(packet.explosionParticle(),
                center.x, center.y, center.z, 1, 0, 0);
    }

    /** Shows the particles a packet asks for. */
    public void handleParticleEvent(net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket packet) {
        var engine = net.minecraft.client.Minecraft.getInstance().particleEngine;
        for (int i = 0; i < Math.max(1, packet.count()); i++) {
            engine.createParticle(packet.particle(), packet.x(), packet.y(), packet.z(), 0, 0, 0);
        }
    }
}
