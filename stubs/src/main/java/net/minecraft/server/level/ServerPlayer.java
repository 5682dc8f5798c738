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
    private int containerCounter;
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /**
     * Opens the provider's menu under the next container id and tells the client, which builds its
     * copy of the menu and the screen for it; an extended provider's opening data goes along.
     */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return java.util.OptionalInt.empty();
        }
        Object data = provider instanceof net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider<?> extended
                ? extended.getScreenOpeningData(this) : null;
        connection.sendOpenScreen(menu.containerId, menu.getType(), provider.getDisplayName(), data);
        containerMenu = menu;
        return java.util.OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu, on both sides. */
    public void closeContainer() {
        connection.sendCloseScreen();
        doCloseContainer();
    }

    /** The server's part of closing: the menu is told, and no menu is open any more. */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    /** Each tick the open menu sends its changes, and closes once it is no longer valid for the player. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            containerMenu.broadcastChanges();
            connection.sendCarried(containerMenu.containerId, containerMenu.getCarried());
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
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
